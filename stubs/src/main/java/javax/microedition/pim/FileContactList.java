/*
 * Stand-in for the phone's contacts database behind JSR-75 (absent from MicroEmulator 2.0.4): the
 * "Contacts" list, read from the text file the system property "stubs.contacts" names; committed
 * contacts are written back to it (a file that does not exist yet starts an empty list). Without the
 * property the example /stubs/contacts.txt on the classpath is read and commits stay in memory.
 *
 * File format (UTF-8): one contact per block of lines, blocks apart by a blank line, '#' starts a
 * comment line. Each line is FIELD[;ATTRIBUTE...]=value, FIELD one of NAME, FORMATTED_NAME, ORG,
 * EMAIL, TEL, PHOTO; ATTRIBUTE one of AUTO, FAX, HOME, MOBILE, PAGER, PREFERRED, WORK. A NAME value
 * is "family;given;other;prefix;suffix" (trailing parts may be left out), a PHOTO value the image
 * (PNG or JPEG) in Base64. For example:
 *   NAME=Miller;Ann
 *   TEL;MOBILE=+12125550101
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

final class FileContactList implements ContactList {

	static final String NAME = "Contacts";
	static final String FILE_PROPERTY = "stubs.contacts";
	private static final String EXAMPLE = "/stubs/contacts.txt";

	private static final int[] FIELDS = { Contact.NAME, Contact.FORMATTED_NAME, Contact.ORG, Contact.EMAIL,
			Contact.TEL, Contact.PHOTO };
	private static final String[] FIELD_NAMES = { "NAME", "FORMATTED_NAME", "ORG", "EMAIL", "TEL", "PHOTO" };
	private static final int[] ATTRIBUTES = { Contact.ATTR_AUTO, Contact.ATTR_FAX, Contact.ATTR_HOME,
			Contact.ATTR_MOBILE, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED, Contact.ATTR_WORK };
	private static final String[] ATTRIBUTE_NAMES = { "AUTO", "FAX", "HOME", "MOBILE", "PAGER", "PREFERRED", "WORK" };
	private static final int NAME_SIZE = 5;

	private static FileContactList shared;

	/** null: the example, kept in memory */
	private final String path;
	private final Vector items = new Vector();

	private FileContactList(String path) {
		this.path = path;
	}

	/** Every open list is the same one while the setting stays the same. */
	static synchronized FileContactList open() throws PIMException {
		String path = System.getProperty(FILE_PROPERTY);
		if (shared == null || (path == null ? shared.path != null : !path.equals(shared.path))) {
			FileContactList list = new FileContactList(path);
			try {
				InputStream in = path == null ? FileContactList.class.getResourceAsStream(EXAMPLE)
						: new File(path).exists() ? new FileInputStream(path) : null;
				if (in != null) {
					list.read(in);
				}
			} catch (IOException e) {
				throw new PIMException("cannot read contacts " + path + ": " + e, PIMException.GENERAL_ERROR);
			}
			shared = list;
		}
		return shared;
	}

	private void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			FileContact contact = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					contact = null;
					continue;
				}
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq < 0) {
					continue;
				}
				if (contact == null) {
					contact = new FileContact(this);
					items.addElement(contact);
				}
				String[] key = split(line.substring(0, eq), ';');
				int field = FIELDS[indexOf(FIELD_NAMES, key[0])];
				int attributes = PIMItem.ATTR_NONE;
				for (int i = 1; i < key.length; i++) {
					attributes |= ATTRIBUTES[indexOf(ATTRIBUTE_NAMES, key[i])];
				}
				String value = line.substring(eq + 1);
				if (field == Contact.NAME) {
					String[] parts = split(value, ';');
					String[] name = new String[NAME_SIZE];
					for (int i = 0; i < parts.length && i < NAME_SIZE; i++) {
						name[i] = parts[i].length() > 0 ? parts[i] : null;
					}
					contact.add(field, attributes, name);
				} else if (field == Contact.PHOTO) {
					contact.add(field, attributes, value.getBytes("US-ASCII"));
				} else {
					contact.add(field, attributes, value);
				}
			}
		} finally {
			reader.close();
		}
	}

	private void write() throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			for (int c = 0; c < items.size(); c++) {
				FileContact contact = (FileContact) items.elementAt(c);
				if (c > 0) {
					out.write("\n");
				}
				for (int f = 0; f < FIELDS.length; f++) {
					for (int i = 0; i < contact.countValues(FIELDS[f]); i++) {
						out.write(FIELD_NAMES[f]);
						for (int a = 0; a < ATTRIBUTES.length; a++) {
							if ((contact.getAttributes(FIELDS[f], i) & ATTRIBUTES[a]) != 0) {
								out.write(";" + ATTRIBUTE_NAMES[a]);
							}
						}
						out.write("=" + contact.valueText(FIELDS[f], i) + "\n");
					}
				}
			}
		} finally {
			out.close();
		}
	}

	/** A new contact joins the list; the list goes back to its file. */
	synchronized void commit(FileContact contact) throws PIMException {
		if (!items.contains(contact)) {
			items.addElement(contact);
		}
		if (path != null) {
			try {
				write();
			} catch (IOException e) {
				throw new PIMException("cannot write contacts " + path + ": " + e, PIMException.GENERAL_ERROR);
			}
		}
	}

	public Contact createContact() {
		return new FileContact(this);
	}

	public boolean isSupportedField(int field) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i] == field) {
				return true;
			}
		}
		return false;
	}

	public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
		return stringArrayField == Contact.NAME && arrayElement >= 0 && arrayElement < NAME_SIZE;
	}

	public int stringArraySize(int stringArrayField) {
		if (stringArrayField != Contact.NAME) {
			throw new IllegalArgumentException("not a string array field: " + stringArrayField);
		}
		return NAME_SIZE;
	}

	public synchronized Enumeration items() throws PIMException {
		Vector copy = new Vector();
		for (int i = 0; i < items.size(); i++) {
			copy.addElement(items.elementAt(i));
		}
		return copy.elements();
	}

	/**
	 * Empty: the list stays usable after close, while JSR-75 makes later calls throw PIMException.
	 */
	public void close() throws PIMException {
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name.trim())) {
				return i;
			}
		}
		throw new IllegalArgumentException("unknown field or attribute in contacts file: " + name);
	}

	private static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, i));
			start = i + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
