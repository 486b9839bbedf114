package alberix.framework.cldc11;

/**
 * TestListener event interface.
 */
public interface TestListener {
	/**
	* A failure, i.e. a breached assertion such as assertEquals() occurred.
	*/
	public void addFailure(Class testClass, String testName, AssertionFailedException e);

	/**
	* An unanticipated error. A normal Exception, java.lang.Error, and others.
	*/
	public void addError(Class testClass, String testName, Throwable t);
	
	/**
	 * Occurs before running a test.
	 */
	public void startTest(Class testClass, String testName);
	
	/**
	 * Occurs after running a test. Will occur even if the test failed.
	 */
	public void endTest(Class testClass, String testName);
	
	/**
	 * Clear the state of the device.
	 */
	public void clear();
}
