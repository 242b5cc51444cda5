import java.net.ServerSocket;

import junit.framework.TestCase;

import org.prileno.ddcore.IDDTestRunListener;
import org.prileno.ddcore.JUnitRunConnector;
import org.prileno.ddcore.JUnitRunner;

/**
 * Does the IDE's part: listens with a JUnitRunConnector, runs JUnitRunner on a failing test and
 * prints what the listener hears, up to the end of the run.
 */
public class ConnectorExample {

	/** The test to run; it fails. */
	public static class SampleTest extends TestCase {
		public void testSum() {
			assertEquals(4, 2 + 1);
		}
	}

	public static void main(String[] args) throws Exception {
		final Object lock = new Object();
		// A one-element array so the anonymous listener can set it; it is checked under the lock,
		// so a termination heard before main starts waiting is not lost.
		final boolean[] ended = { false };

		JUnitRunConnector connector = new JUnitRunConnector();
		connector.addDDTestRunListener(new IDDTestRunListener() {
			public void testRunStarted(int testCount) {
				System.out.println("LISTENER started: " + testCount + " test(s)");
			}
			public void testFailed(String classAndMethodName, String trace) {
				System.out.println("LISTENER failed: " + classAndMethodName + "\n" + trace);
			}
			public void testEnded(String testName) {
				System.out.println("LISTENER ended: " + testName);
			}
			public void infoMessage(String message) {
				System.out.println("LISTENER info: " + message);
			}
			public void testRunTerminated() {
				System.out.println("LISTENER terminated");
				synchronized (lock) {
					ended[0] = true;
					lock.notifyAll();
				}
			}
		});

		// a port the system hands out
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		// Closed so that the connector can bind the same port.
		probe.close();
		connector.startListening(port);

		// Arguments are host, port, test class and test method.
		JUnitRunner.main(new String[] { "localhost", String.valueOf(port), SampleTest.class.getName(), "testSum" });
		synchronized (lock) {
			// The loop re-checks the flag, since wait can return without a notify.
			while (!ended[0]) {
				lock.wait();
			}
		}
	}
}
