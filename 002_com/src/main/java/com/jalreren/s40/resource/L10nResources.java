package com.jalreren.s40.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the screens, read by key from a plain string table shipped with the app:
 * /l10n/LOCALE.txt, one "KEY=text" a line, in UTF-8.
 */
public final class L10nResources {

	private final Hashtable strings = new Hashtable();

	private L10nResources() {
	}

	/**
	 * @param locale the table's name, e.g. "en-US"
	 * @return the texts of that table (none when the app ships no table of that name)
	 */
	public static L10nResources getL10nResources(String locale) {
		// Every call reads the resource anew; nothing is cached.
		L10nResources res = new L10nResources();
		InputStream is = L10nResources.class.getResourceAsStream("/l10n/" + locale + ".txt");
		// A table that is not shipped gives an empty table, whose getString() gives null.
		if (is != null) {
			try {
				res.read(new InputStreamReader(is, "UTF-8"));
			} catch (IOException e) {
				// After a read error, the lines read so far are kept.
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

	/** @return the text of the key, or null when the table has no such key */
	public String getString(String key) {
		return (String) strings.get(key);
	}

	private void read(InputStreamReader reader) throws IOException {
		StringBuffer line = new StringBuffer();
		int ch;
		do {
			ch = reader.read();
			// The end of the stream also ends a line, so a last line without a newline is kept.
			if (ch == '\n' || ch == -1) {
				String text = line.toString();
				int eq = text.indexOf('=');
				// A line without '=', or one starting with it, is skipped. Later '='s stay in the
				// text: "A=b=c" maps "A" to "b=c".
				if (eq > 0) {
					// Key and text are trimmed; for a repeated key the later line wins.
					strings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
				}
				line.setLength(0);
			} else if (ch != '\r') {
				line.append((char) ch);
			}
		} while (ch != -1);
	}
}
