package org.prileno.ddcore;

/**
 * Trace output of the runner and the connector.
 */
public class Debug {
	/**
	 * Prints the given line to standard output.
	 * @param message the line to print
	 */
	public static void println(String message) {
		// Each call prints one line; a null message prints as "null".
		System.out.println(message);
	}
}
