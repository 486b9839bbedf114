/*
 * Decodes one contact record from a DataDecoder positioned inside its group: decode walks the
 * named fields, keeping the ID, names, company, number and address lists, string lists and dates,
 * and reading past the rest. Nested parts are handed to PhoneNumber, PostalAddress, OtherAddress
 * and DateElement, each given a fresh object. Lists are gathered in a Vector and then copied into
 * arrays. skipField is shared with DateElement for names neither one knows. The caller opens the
 * contact's group before decode and closes it afterwards.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;
import java.util.Vector;

public final class Contact extends ContactElement {

	/**
	 * Read by ContactsService.getNextContacts and encoded there as its startEntry.
	 */
	private String contactId;

	public final String getContactId() {
		return contactId;
	}

	private String firstName;

	public final String getFirstName() {
		return firstName;
	}

	private String displayName;

	public final String getDisplayName() {
		return displayName;
	}

	private String company;

	public final String getCompany() {
		return company;
	}

	private String[] groupNames;
	private PhoneNumber[] numbers;

	public final PhoneNumber[] getNumbers() {
		return numbers;
	}

	private PhoneNumber defaultNumber;
	private String[] emails;
	private String[] imAddresses;
	private PostalAddress[] postalAddresses;
	private OtherAddress[] otherAddresses;
	private String pictureUrl;

	public final String getPictureUrl() {
		return pictureUrl;
	}

	private DateElement birthday;
	private DateElement anniversary;

	/**
	 * Reads named fields until the current structure ends. Fields not needed are still read so the
	 * decoder moves past them; a name that matches no branch has its value skipped.
	 */
	public final void decode(DataDecoder decoder) throws IOException {

		// getName is called again for each branch test on the same item, and only the chosen
		// branch's read advances the decoder; names match ignoring case.
		while (decoder.listHasMoreItems()) {
			if (decoder.getName().equalsIgnoreCase("contactID")) {
				contactId = decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("firstName")) {
				firstName = decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("lastName")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("nickName")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("displayName")) {
				displayName = decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("title")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("company")) {
				company = decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("notes")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("groupNames")) {
				// Strings are collected until getType reports 16; an IOException ends the loop
				// early with the strings read so far, and the list end is still read.
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						body.addElement(decoder.getString(11));
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				groupNames = new String[body.size()];
				body.copyInto(groupNames);
				decoder.getEnd(16);
				if (!body.isEmpty()) {
					body.removeAllElements();
				}
			} else if (decoder.getName().equalsIgnoreCase("numbers")) {
				// Each number sits in its own tag 15 group decoded by PhoneNumber; an IOException,
				// such as PhoneNumber rejecting an unknown name, stops the list with the numbers
				// read so far.
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						PhoneNumber number = new PhoneNumber();
						decoder.getStart(15);
						number.decode(decoder);
						decoder.getEnd(15);
						body.addElement(number);
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				decoder.getEnd(16);
				numbers = new PhoneNumber[body.size()];
				body.copyInto(numbers);
				if (!body.isEmpty()) {
					body.removeAllElements();
				}
			} else if (decoder.getName().equalsIgnoreCase("defaultNumber")) {
				// A single number, not a list; an IOException here is not caught and leaves
				// decode.
				defaultNumber = new PhoneNumber();
				decoder.getStart(15);
				defaultNumber.decode(decoder);
				decoder.getEnd(15);
			} else if (decoder.getName().equalsIgnoreCase("emails")) {
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						body.addElement(decoder.getString(11));
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				emails = new String[body.size()];
				body.copyInto(emails);
				decoder.getEnd(16);
				if (!body.isEmpty()) {
					body.removeAllElements();
				}
			} else if (decoder.getName().equalsIgnoreCase("defaultEmail")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("imAddresses")) {
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						body.addElement(decoder.getString(11));
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				imAddresses = new String[body.size()];
				body.copyInto(imAddresses);
				decoder.getEnd(16);
				if (!body.isEmpty()) {
					body.removeAllElements();
				}
			} else if (decoder.getName().equalsIgnoreCase("defaultIMAddress")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("postalAddresses")) {
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						PostalAddress number = new PostalAddress();
						decoder.getStart(15);
						number.decode(decoder);
						decoder.getEnd(15);
						body.addElement(number);
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				decoder.getEnd(16);
				postalAddresses = new PostalAddress[body.size()];
				body.copyInto(postalAddresses);
				if (!body.isEmpty()) {
					body.removeAllElements();
				}
			} else if (decoder.getName().equalsIgnoreCase("otherAddresses")) {
				// Same pattern as numbers, with each group decoded by OtherAddress.
				Vector body = new Vector();
				decoder.getStart(16);
				int type;
				type = decoder.getType();
				while (type != 16) {
					try {
						OtherAddress number = new OtherAddress();
						decoder.getStart(15);
						number.decode(decoder);
						decoder.getEnd(15);
						body.addElement(number);
						type = decoder.getType();
					} catch (IOException e) {
						break;
					}
				}
				decoder.getEnd(16);
				otherAddresses = new OtherAddress[body.size()];
				body.copyInto(otherAddresses);
			} else if (decoder.getName().equalsIgnoreCase("pictureURL")) {
				pictureUrl = decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("webURL")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("ringToneURL")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("animatedToneURL")) {
				decoder.getString(11);
			} else if (decoder.getName().equalsIgnoreCase("Birthday")) {
				decoder.getStart(15);
				birthday = new DateElement();
				birthday.decode(decoder);
				decoder.getEnd(15);
			} else if (decoder.getName().equalsIgnoreCase("Anniversary")) {
				decoder.getStart(15);
				anniversary = new DateElement();
				anniversary.decode(decoder);
				decoder.getEnd(15);
			} else if (decoder.getName().equalsIgnoreCase("source")) {
				decoder.getInteger(7);
			} else {
				// Unknown names are skipped here rather than rejected, whereas PhoneNumber,
				// PostalAddress and OtherAddress throw on them.
				skipField(decoder);
			}
		}
	}

	/**
	 * Reads past the next field, whatever its type; a group is read item by item.
	 */
	static void skipField(DataDecoder decoder) throws IOException {
		// Dispatches on the element type: 14 to 16 are opened and their items skipped recursively,
		// 10 to 13 are read as strings, 1 to 9 as integers, and 0 as a boolean. For example, a tag
		// 15 group holding a tag 11 string and a tag 7 integer becomes getStart(15),
		// getString(11), getInteger(7), getEnd(15). Any other type throws an IOException naming
		// the element.
		int type = decoder.getType();
		if (type == 14 || type == 15 || type == 16) {
			decoder.getStart(type);
			while (decoder.listHasMoreItems()) {
				skipField(decoder);
			}
			decoder.getEnd(type);
		} else if (type >= 10 && type <= 13) {
			decoder.getString(type);
		} else if (type >= 1 && type <= 9) {
			decoder.getInteger(type);
		} else if (type == 0) {
			decoder.getBoolean();
		} else {
			throw new IOException("Unexpected element: " + decoder.getName());
		}
	}
}
