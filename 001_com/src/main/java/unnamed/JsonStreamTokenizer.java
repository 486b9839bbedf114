package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import com.norvedex.geo.TrafficCounter;

/**
 * Reads a JSON stream token by token.
 */
public final class JsonStreamTokenizer extends JsonTokenizer {
	
	/** Reader over the input stream. */
	private InputStreamReader reader;	
	
	/** Last character read. */
	private int current = 0;

	/** If false then current already holds the next character to process,
	 * if true then the next nextToken() will need to read it. */
	private boolean pending = true;

	/**
	 * Reads the stream as UTF-8.
	 * @param stream Stream to read
	 */
	public JsonStreamTokenizer(InputStream stream) {
		this(stream, "UTF-8");		
	}//end constructor of JsonStreamTokenizer instance.

	/**
	 * @param i {@link InputStream} Stream to read
	 * @param string String Character encoding
	 */
	private JsonStreamTokenizer(InputStream i, String string) {
		try {
			// If the named encoding is not supported, the platform default encoding is used
			// instead.
			reader= new InputStreamReader(i, string);
		}
		catch (UnsupportedEncodingException e){
			reader = new InputStreamReader(i);
		}
	}

	 /**
	 * Reads the next token from input char stream.
	 * 
	 * <pre>
	 * Token types:
	 * 58 a value; the key is set too if it was preceded by "key":
	 * 62 start of an object or array, { or [
	 * 60 end of an object or array, } or ]
	 * 45 end of stream, no more tokens can be read
	 * </pre>
	 * 
	 * @return int tokenType of JsonStreamTokenizer
	 * @throws IllegalArgumentException if the stream has already ended
	 */
	public final int nextToken() throws IOException {

		// Once the end-of-stream token has been returned, any further call throws.
		if (tokenType == /* 45, end of stream */45 )
			throw new IllegalArgumentException("Stream ended.");
		clearKeyValue();
		// The loop runs until a branch assigns a token type. Keys and commas leave it at -1, so
		// reading continues.
		tokenType = /* -1 I don't know anything yet; */-1;

		// While I don't know anything yet:
		do {

			// Advance one character unless previous advanced:
			if (pending) {
				current = reader.read();
				
				// Traffic is counted per character read, not per byte. The -1 at end of stream is
				// counted too.
				TrafficCounter.getInstance().addReceived(1);
				skipWhitespace();				
				
			} else {
				pending = true;
			}

			if (current == '"') { // key, or value in an array.
				String k = readString();
				// One character of lookahead after the closing quote decides between key and
				// value. Clearing pending makes the next pass start from that character instead of
				// reading a new one.
				current = reader.read();
				TrafficCounter.getInstance().addReceived(1);
				skipWhitespace();
				pending = false;
				if (current == ':')
					key = k;
				else {
					value = k;
					tokenType = /* 58, value */58;
				}
			} else if (current == '{' || current == '[') {
				tokenType = /* 62, > */62;
			} else if (current == '}' || current == ']') {
				tokenType = /* 60, < */60;
			} else if (current == ':') {
				current = reader.read();
				TrafficCounter.getInstance().addReceived(1);
				// The value after a colon is returned in the same call, with the key still set
				// from the previous pass.
				tokenType = readValue();
			} else if (current == ',') {
				; // separator, read on
			} else if (current == -1) {
				tokenType = /* 45, end of stream */45;
			} else
				tokenType = readValue(); // unquoted value
		} while (tokenType == -1);
		return tokenType;
	}//end of function nextToken.

	/**
	 * Reads a value starting at the current character.
	 * 
	 * @return 62 if the value opens an object or array, else 58 with the
	 *         value set
	 */
	private int readValue() throws IOException {
		skipWhitespace();
		if (current == '{' || current == '[') {
			/* return 62, > start object of open key */
			return 62;
		}
		if (current == '"')
			value = readString(); // " this is a string "
		else {

			// It's not an {[ or ": "
			skipWhitespace();

			StringBuffer raw = new StringBuffer();
			char consume;
			// This won't consume the , } etc chars.
			while (current != ',' && current != '}' && current != ']'
					&& current != -1) {
				consume = (char) current;
				if (consume != ' ' && consume != '\r' && consume != '\n' && consume != '\t')
					raw.append(consume);
				current = reader.read();
				TrafficCounter
						.getInstance().addReceived(1);
			}
			// A closing bracket is left pending so the next call returns 60 for it. A comma is not
			// left pending, so the next read moves past it.
			if (current == ']' || current == '}')
				pending = false;
			value = raw.toString();
		}
		/* return 58 key pairs come in a "value" part */
		return 58;
	}
	
	/**
	 * Reads a quoted string, resolving escapes. current ends on the closing
	 * quote or -1.
	 */
	private String readString() throws IOException {

		current = reader.read();
		TrafficCounter.getInstance().addReceived(1);
		// Escapes: \b \f \n \r \t \" \\ \/ and \\uXXXX
		StringBuffer buildString = new StringBuffer();

		// An unterminated string ends at end of stream and returns what was read so far.
		while ((current != (int) '"') && (current != -1)) {
			if (current == (int) '\\') {
				current = reader.read();
				// Exactly four characters are read as hex. Non-hex input makes Integer.parseInt
				// throw NumberFormatException.
				if ((char) current == 'u') {
					StringBuffer hex = new StringBuffer();
					hex.append((char) reader.read());
					hex.append((char) reader.read());
					hex.append((char) reader.read());
					hex.append((char) reader.read());
					TrafficCounter.getInstance().addReceived(4);
					char encoded = (char) Integer.parseInt(hex.toString(), 16);
					buildString.append(encoded);
				} else if ((char) current == 'b') {
					buildString.append('\b');
				} else if ((char) current == 'f') {
					buildString.append('\f');
				} else if ((char) current == 'n') {
					buildString.append('\n');
				} else if ((char) current == 'r') {
					buildString.append('\r');
				} else if ((char) current == 't') {
					buildString.append('\t');
				} else {
					buildString.append((char) current); // \" \\ or \/
				}
			} else { // else just data
				buildString.append((char) current);
			}
			current = reader.read();
			TrafficCounter.getInstance().addReceived(1);
		}
		return buildString.toString();
	}//end of function readString
	
	/**
	 * Skips spaces, tabs and line breaks.
	 */
	private void skipWhitespace() throws IOException {

		while (current == (int) ' ' || current == (int) '\r'
				|| current == (int) '\n' || current == (int) '\t') {
			current = reader.read();
			TrafficCounter.getInstance().addReceived(1);
		}
	}//end of skipWhitespace

}//end of class JsonStreamTokenizer
