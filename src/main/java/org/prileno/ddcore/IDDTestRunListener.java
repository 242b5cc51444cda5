package org.prileno.ddcore;

/**
 * A listener to a test run.
 * Clients implement this class to get feedback from JUnit test run.
 */
public interface IDDTestRunListener {
	/**
	 * Reports the start of a test run.
	 */
	void testRunStarted(int testCount);
	
	/**
	 * Reports the end of a test run.
	 */
	void testRunTerminated();
	
	/**
	 * Reports the end of a test case
	 */
	void testEnded(String testName);
		
	/**
	 * Reports the failure of a test case.
	 * 
	 * @param classAndMethodName the name of the failing test
	 * @param trace the failure trace
	 */
	void testFailed(String classAndMethodName, String trace);
	
	/**
	 * Report on information concerning the Debugging operation
	 * that is read from the JUnit test runner.
	 * @param message
	 */
	void infoMessage(String message);
}
