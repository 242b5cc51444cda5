/*
 * Connects JUnitRunner to a JUnitRunConnector on a local port and checks the callbacks that the
 * Recorder gets for a failing test, a missing class, a closed connection and a multi-line text
 * message. The last two tests call the connector's notify methods directly, with no socket. Each
 * test reads events through fRecorder, which listen() registers.
 */
package org.prileno.ddcore;

import java.net.ServerSocket;
import java.util.Vector;

import junit.framework.TestCase;

public class JUnitRunConnectorTest extends TestCase {

	/** The test that the runner runs; its one method fails. */
	public static class Sample extends TestCase {
		/**
		 * Static, so the test can read the line that the instance run by the runner recorded.
		 */
		static int fLine;
		public void testX() {
			// Both statements share one line, so fLine equals the line of the fail call that the
			// runner reports after "@".
			fLine = new Throwable().getStackTrace()[0].getLineNumber(); fail("boom");
		}
	}

	/** Records each callback as a line, and lets a test wait for the end of the run. */
	static class Recorder implements IDDTestRunListener {
		/**
		 * Callbacks and awaitEnd are synchronized on the recorder, which wait and notifyAll need.
		 */
		Vector fEvents = new Vector();
		public synchronized void testRunStarted(int testCount) { fEvents.add("started " + testCount); }
		public synchronized void testEnded(String testName) { fEvents.add("ended " + testName); }
		public synchronized void testFailed(String name, String trace) { fEvents.add("failed " + name + "|" + trace); }
		public synchronized void infoMessage(String message) { fEvents.add("info " + message); }
		public synchronized void testRunTerminated() {
			fEvents.add("terminated");
			notifyAll();
		}
		synchronized Vector awaitEnd() throws InterruptedException {
			// Waits at most 20 seconds in 500 ms steps and then returns the events anyway, so a
			// run that never ends shows up as failed assertions.
			long end = System.currentTimeMillis() + 20000;
			while (!fEvents.contains("terminated") && System.currentTimeMillis() < end) {
				wait(500);
			}
			return fEvents;
		}
	}

	private Recorder fRecorder = new Recorder();

	/** Starts a connector with the recorder on a port the system hands out, and returns it. */
	private String listen() throws Exception {
		// Port 0 makes the system pick a free port; the probe is closed so the connector can bind
		// that port.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		JUnitRunConnector connector = new JUnitRunConnector();
		connector.addDDTestRunListener(fRecorder);
		connector.startListening(port);
		return String.valueOf(port);
	}

	public void testRoundTrip() throws Exception {
		String name = "testX(" + Sample.class.getName() + ")";
		JUnitRunner.main(new String[] { "localhost", listen(), Sample.class.getName(), "testX" });
		Vector events = fRecorder.awaitEnd();
		// Exactly four events: started, failed, ended and terminated, in that order.
		assertEquals(4, events.size());
		assertEquals("started 1", events.get(0));
		String failed = (String) events.get(1);
		// The trace is expected to begin with the exception's text, followed by its first stack
		// frame.
		assertTrue(failed, failed.startsWith("failed " + name + "@" + Sample.fLine
				+ "|junit.framework.AssertionFailedError: boom\n\tat "));
		assertTrue(failed, failed.indexOf("\tat " + Sample.class.getName() + ".testX(") > 0);
		assertEquals("ended " + name, events.get(2));
		assertEquals("terminated", events.get(3));
	}

	public void testMissingClassEndsRun() throws Exception {
		JUnitRunner.main(new String[] { "localhost", listen(), "no.such.Missing", "testX" });
		// A class that cannot be loaded produces no start or failure events, only the termination.
		assertEquals("[terminated]", fRecorder.awaitEnd().toString());
	}

	public void testClosedConnectionEndsRun() throws Exception {
		JUnitRunner runner = new JUnitRunner();
		assertTrue(runner.connect("localhost", Integer.parseInt(listen())));
		// Shutting down without sending any message still ends the run for the listener.
		runner.shutDown();
		assertEquals("[terminated]", fRecorder.awaitEnd().toString());
	}

	public void testTextMessageArrivesWhole() throws Exception {
		JUnitRunner runner = new JUnitRunner();
		assertTrue(runner.connect("localhost", Integer.parseInt(listen())));
		runner.sendTextMessage("first line\nsecond line");
		// The ended message followed by shutDown gives one terminated event, not two, and the
		// newline in the text does not split it into two messages.
		runner.sendMessage(JUnitRunner.MSG_JUNIT_ENDED);
		runner.shutDown();
		assertEquals("[info first line\nsecond line, terminated]", fRecorder.awaitEnd().toString());
	}

	public void testThrowingListenerDoesNotStopOthers() {
		JUnitRunConnector connector = new JUnitRunConnector();
		// This listener throws first; fRecorder, added after it, must still get the event.
		connector.addDDTestRunListener(new Recorder() {
			public void testRunStarted(int testCount) {
				throw new IllegalStateException("listener fails");
			}
		});
		connector.addDDTestRunListener(fRecorder);
		connector.notifyTestRunStarted(3);
		assertEquals("[started 3]", fRecorder.fEvents.toString());
	}

	public void testHashInTraceSurvives() {
		JUnitRunConnector connector = new JUnitRunConnector();
		connector.addDDTestRunListener(fRecorder);
		// Only the first '#' separates name from trace, so later '#' signs and newlines stay in
		// the trace.
		connector.notifyTestFailed(JUnitRunner.MSG_TEST_FAILED + "t(C)@3#a#b\n#c");
		assertEquals("[failed t(C)@3|a#b\n#c]", fRecorder.fEvents.toString());
	}
}
