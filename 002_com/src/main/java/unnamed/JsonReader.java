/*
 * Tokenizes a JSON stream character by character, decoded as UTF-8 or as the platform default when
 * UTF-8 is unsupported, and reports consumed characters to the connection monitor. nextToken
 * returns 62 at an opening brace or bracket, 60 at a closing one, 58 for a value and 45 at end of
 * stream. A key read just before a value or opening becomes that token's name. currentChar and
 * readPending carry one character of lookahead between calls and helpers.
 */
package unnamed;

import com.nokia.maps.common.ConnectionMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class JsonReader extends TokenReader {
	private InputStreamReader reader;
	private int currentChar = 0;
	/**
	 * When false, currentChar already holds the next unhandled character, so the following pass
	 * uses it instead of reading a new one.
	 */
	private boolean readPending = true;

	public JsonReader(InputStream stream) {
		this(stream, "UTF-8");
	}

	private JsonReader(InputStream stream, String encoding) {
		super();

		try {
			this.reader = new InputStreamReader(stream, encoding);
		} catch (UnsupportedEncodingException e) {
			this.reader = new InputStreamReader(stream);
		}

	}

	public final int nextToken() throws IOException {
		if(this.type == 45) {
			throw new IllegalArgumentException("Stream ended.");
		} else {
			this.reset();

			this.type = -1;
			// A key alone sets no type, so the loop keeps going until its value, an opening or
			// another token completes the call.
			while(this.type == -1) {
				if(this.readPending) {
					this.currentChar = this.reader.read();
					ConnectionMonitor.getInstance().notifyReceived(1L);
					this.skipWhitespace();
				} else {
					this.readPending = true;
				}

				if(this.currentChar == 34) {
					String text = this.readString();
					// Reads past the closing quote to the next non-blank character: a colon marks
					// the string as a key, anything else makes it a value, and that character is
					// kept as lookahead.
					this.currentChar = this.reader.read();
					ConnectionMonitor.getInstance().notifyReceived(1L);
					this.skipWhitespace();
					this.readPending = false;
					if(this.currentChar == 58) {
						this.name = text;
					} else {
						this.value = text;
						this.type = 58;
					}
				} else if(this.currentChar != 123 && this.currentChar != 91) {
					if(this.currentChar != 125 && this.currentChar != 93) {
						if(this.currentChar == 58) {
							this.currentChar = this.reader.read();
							ConnectionMonitor.getInstance().notifyReceived(1L);
							this.type = this.readLiteral();
						} else if(this.currentChar == -1) {
							this.type = 45;
						} else if(this.currentChar != 44) {
							// commas only separate tokens and are skipped
							this.type = this.readLiteral();
						}
					} else {
						this.type = 60;
					}
				} else {
					this.type = 62;
				}
			}

			return this.type;
		}
	}

	/**
	 * Starts on the character after a colon. Returns 62 if the value opens an object or array;
	 * otherwise reads a quoted string, or gathers a bare literal such as a number up to a comma,
	 * closer or end of stream, dropping blanks.
	 */
	private int readLiteral() throws IOException {
		this.skipWhitespace();
		if(this.currentChar != 123 && this.currentChar != 91) {
			if(this.currentChar == 34) {
				super.value = this.readString();
			} else {
				this.skipWhitespace();
				StringBuffer literal = new StringBuffer();

				while(this.currentChar != 44 && this.currentChar != 125 && this.currentChar != 93 && this.currentChar != -1) {
					if(this.currentChar != 32 && this.currentChar != 10 && this.currentChar != 13 && this.currentChar != 9) {
						literal.append((char)this.currentChar);
					}

					this.currentChar = this.reader.read();
					ConnectionMonitor.getInstance().notifyReceived(1L);
				}

				// A closer that ends the literal is kept for the next call, so it is reported as
				// its own token.
				if(this.currentChar == 93 || this.currentChar == 125) {
					this.readPending = false;
				}

				super.value = literal.toString();
			}

			return 58;
		} else {
			return 62;
		}
	}

	/**
	 * Starts on the opening quote and stops on the closing one. A backslash then u takes four hex
	 * digits, so 0041 gives 65, the letter A; other unlisted escapes keep the escaped character
	 * itself.
	 */
	private String readString() throws IOException {
		this.currentChar = this.reader.read();
		ConnectionMonitor.getInstance().notifyReceived(1L);
		StringBuffer result = new StringBuffer();

		while(this.currentChar != 34 && this.currentChar != -1) {
			if(this.currentChar == 92) {
				this.currentChar = this.reader.read();
				StringBuffer hex;
				if(this.currentChar == 117) {
					hex = new StringBuffer();
					hex.append((char)this.reader.read());
					hex.append((char)this.reader.read());
					hex.append((char)this.reader.read());
					hex.append((char)this.reader.read());
					ConnectionMonitor.getInstance().notifyReceived(4L);
					result.append((char)Integer.parseInt(hex.toString(), 16));
				} else if(this.currentChar == 98) {
					result.append('\b');
				} else if(this.currentChar == 102) {
					result.append('\f');
				} else if(this.currentChar == 110) {
					result.append('\n');
				} else if(this.currentChar == 114) {
					result.append('\r');
				} else if(this.currentChar == 116) {
					result.append('\t');
				} else {
					result.append((char)this.currentChar);
				}
			} else {
				result.append((char)this.currentChar);
			}

			this.currentChar = this.reader.read();
			ConnectionMonitor.getInstance().notifyReceived(1L);
		}

		return result.toString();
	}

	private void skipWhitespace() throws IOException {
		while(this.currentChar == 32 || this.currentChar == 10 || this.currentChar == 13 || this.currentChar == 9) {
			this.currentChar = this.reader.read();
			ConnectionMonitor.getInstance().notifyReceived(1L);
		}

	}
}
