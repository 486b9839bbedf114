package alberix.framework.cldc11;

import java.util.Vector;

/**
 * A shared result with a running test.
 */
public class TestResult {
	private Vector listeners = new Vector();
	private Throwable testError;

	public TestResult() { }
	
	public void addListener(TestListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeListeners() {
		listeners.removeAllElements();
	}
	
	/**
	 * A failure or error has occurred.
	 * 
	 * If testError is already non-null, ignore the call. This prevents a single failure
	 * from causing multiple failures in follow-on assertion calls that depend on the same
	 * premise. 
	 */
	public void addError(Class testClass, String testName, Throwable testError) {
		// Only the first error of a test reaches listeners; startTest clears testError so the next
		// test can report again.
		if (this.testError != null)
			return;
		this.testError = testError;
		
		for (int i = 0; i < listeners.size(); i++) {
			TestListener listener = (TestListener)listeners.elementAt(i);
			// A throwing listener is ignored so the remaining listeners still receive the event.
			try {
				// Assertion failures go to addFailure; every other Throwable goes to addError.
				if (testError instanceof AssertionFailedException)
					listener.addFailure(testClass, testName, (AssertionFailedException)testError);
				else
					listener.addError(testClass, testName, testError);
			} catch (Throwable e) {
				// do nothing
			}
		}
	}
	
	/**
	 * An endTest event has been generated.
	 */
	public void endTest(Class testClass, String testName) {
		// Listeners are notified in the order they were added.
		for (int i = 0; i < listeners.size(); i++) {
			TestListener listener = (TestListener)listeners.elementAt(i);
			try {
				listener.endTest(testClass, testName);
			} catch (Throwable e) {
				// do nothing
			}
		}		
	}
	
	/**
	 * An startTest event has been generated.
	 */
	public void startTest(Class testClass, String testName) {
		// reset the errors encountered
		testError = null;
		
		for (int i = 0; i < listeners.size(); i++) {
			TestListener listener = (TestListener)listeners.elementAt(i);
			try {
				listener.startTest(testClass, testName);
			} catch (Throwable e) {
				// do nothing
			}
		}		
	}

	/**
	 * Clear the state of the device after each test
	 */
	public void clear() {
		for (int i = 0; i < listeners.size(); i++) {
			TestListener listener = (TestListener)listeners.elementAt(i);
			try {
				listener.clear();
			} catch (Throwable e) {
				// do nothing
			}
		}
	}
}
