/*
 * Base for pull-style token readers: a subclass's nextToken sets the current type, name and value,
 * which the getters and numeric parsers then read. The expect helpers advance one token and throw
 * a ServiceError prefixed with PARSER when its type or name differs.
 */
package unnamed;

import com.nokia.maps.common.ServiceError;

import java.io.IOException;

public abstract class TokenReader {
	protected int type = -1;
	protected String name;
	protected String value;

	public TokenReader() {
	}

	public abstract int nextToken() throws IOException;

	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}

	public final int getType() {
		return this.type;
	}

	public final double getDouble() {
		return Double.parseDouble(this.value);
	}

	public final int getInt() {
		return Integer.parseInt(this.value);
	}

	public static void fail(String message) throws ServiceError {
		throw new ServiceError(new StringBuffer("PARSER ").append(message).toString());
	}

	/**
	 * Subclasses call this before each token, so a name or value never carries over from the
	 * previous one.
	 */
	protected final void reset() {
		this.name = null;
		this.value = null;
	}

	public final int expect(int expectedType) throws IOException, ServiceError {
		int gotT = nextToken();
		assertType(expectedType);
		return gotT;
	}

	public final int expectNamed(int expectedType, String expectedName) throws IOException, ServiceError {
		int gotT = nextToken();
		assertType(expectedType);
		assertName(expectedName);
		return gotT;
	}

	public final void assertName(String expectedName) throws ServiceError {
		if(this.name == null) {
			fail(new StringBuffer("assertName was null ==").append(this).toString());
		} else if(!this.name.equals(expectedName)) {
			fail(new StringBuffer("assertName ").append(expectedName).append("==").append(this).toString());
		}

	}

	public final void assertType(int expectedType) throws ServiceError {
		if(this.type != expectedType) {
			fail(new StringBuffer("assert ").append((char)expectedType).append("==").append(this).toString());
		}

	}

	/**
	 * Call after an opening token: reads until its matching closing token, recursing into each
	 * nested opening so inner closers do not end the skip early.
	 */
	public final void skipObject() throws IOException {
		while(this.nextToken() != 60) {
			if(this.type == 62) {
				this.skipObject();
			}
		}

	}
}
