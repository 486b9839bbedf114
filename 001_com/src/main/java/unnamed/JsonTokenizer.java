package unnamed;

import java.io.IOException;

import com.norvedex.geo.GeoException;

/**
 * Json parser base. Declares the token reading method and adds helper methods
 * on the current key and value.
 */
public abstract class JsonTokenizer {

	protected String key;
	protected String value;
	protected int tokenType;

	public JsonTokenizer() {
		super();
		tokenType = /* -1 curent value is "" */-1;
	}

	public abstract int nextToken() throws IOException;

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Converts the property {@link #value} to a <code>double</code>
	 * 
	 * @return value ({@link String}) converted to {@link Double} using
	 *         {@link Double#parseDouble}
	 */

	public final double getDouble() {
		return Double.parseDouble(getValue());
	}

	/**
	 * gets int from string
	 * 
	 * @return an <code>int</code> from a {@link String}.
	 */
	public final int getInt() {
		return Integer.parseInt(getValue());
	}

	protected final void clearKeyValue() {
		key = value = null;
	}

	public final int nextExpecting(int tokenType) throws GeoException,
			IOException {
		int result = nextToken();
		// Reads first, then checks the new token. On a mismatch the token is already consumed when
		// GeoException is thrown.
		expectToken(tokenType);
		return result;
	}

	public final void expectToken(int tokenType) throws GeoException {

		if (this.tokenType != tokenType) {
			// Token types are character codes, so the message shows 58 as ':', 62 as '>', 60 as
			// '<' and 45 as '-'.
			String msg = "assert " + (char) tokenType + "==" + this;
			throw new GeoException("PARSER " + msg);
		}
	}

	/**
	 * Call this after a 62 token. It consumes up to the matching 60, recursing into nested
	 * objects. If the stream ends first, the call after the 45 token throws
	 * IllegalArgumentException.
	 */
	public final void skipObject() throws IOException {
		while (nextToken() != /* end */60)
			if (this.tokenType == /* start */62)
				skipObject();
	}
}
