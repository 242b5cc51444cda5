package org.prileno.ddcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

/**
 * A test runner client expects to get the testing results
 * from the test run. The JUnitRunConnector is reading 
 * String messages from the connection, parses messages and 
 * sends notifications to the registered listeners. 
 */
public class JUnitRunConnector {
	/*************************************************************
	 * classes to handle listener notification            *
	 *************************************************************/	
	public abstract class ListenerSafeRunnable implements ISafeRunnable{
		/**
		 * Exceptions thrown by a listener are printed and swallowed, so the remaining listeners
		 * still get notified.
		 */
		public void handleException(Throwable exception) {
			exception.printStackTrace();
		}
	}
	////////// end listener handling classes /////////////////////////
	
	
	
	
	private ServerSocket fServerSocket;
	private Socket fSocket;
	private int fPort= -1;
	private PrintWriter fWriter;
	private BufferedReader fBufferedReader;
	/**
	 * Listeners are notified in registration order. add does not check for duplicates, so a
	 * listener added twice gets each event twice.
	 */
	private Vector fDDListeners= new Vector();
	
	
	
	
	protected BufferedReader getBufferedReader() {
		return fBufferedReader;
	}

	
	
	/*************************************************************
	 * Listener handling                                         *
	 *************************************************************/	
	/**
	 * add the given listener to this test run, assuming it is not
	 * <code>null</code>.
	 * 
	 * @param newListener
	 */
	public void addDDTestRunListener( IDDTestRunListener newListener ){
		if( newListener != null ){
			fDDListeners.add( newListener );
		}
	}

	
	/**
	 * remove the given listener from this test run
	 * 
	 * @param listener the listener to be removed
	 */
	public void removeDDTestRunListener( IDDTestRunListener listener ){
		if( listener != null ){
			fDDListeners.remove( listener );
		}
	}	
	
	/**
	 * remove all previously registered listeners.
	 */
	public void removeAllListeners(){
		fDDListeners.clear();
	}
	////////// end of listener handling //////////////////////////
	
	
	private class ServerConnection extends Thread {
		int fPort;
		public ServerConnection(int port) {
			super("ServerConnection");
			fPort= port;
		}
		/**
		 * Runs on its own thread. accept blocks until the runner connects, and only that one
		 * connection is read, line by line, until end of stream, which ends the run.
		 */
		public void run() {
			try {
				Debug.println("Creating server socket " + fPort);
				fServerSocket= new ServerSocket(fPort);
				
				fSocket= fServerSocket.accept();
				fBufferedReader = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
				fWriter= new PrintWriter(fSocket.getOutputStream(), true);

				String message;
				// Rechecked on each pass because shutDown clears the field.
				while (fBufferedReader != null && (message= readMessage(fBufferedReader)) != null) {
					receiveMessage(message);
				}
				notifyTestRunTerminated();
			} catch (SocketException e) {
				// A socket error counts as the end of the run. Other IO errors are only logged. In
				// both cases shutDown follows.
				notifyTestRunTerminated();
			} catch (IOException e) {
				Debug.println(e.getMessage());
			}
			shutDown();
		}
	}
	
	/** 
	 * Establishes a connection using the port of the (already running) 
	 * JUnit test case runner.
	 * 
	 * @param port
	 */
	public synchronized void startListening(int port) {
		Debug.println("start Listening: " + port);
		fPort= port;        
		ServerConnection connection= new ServerConnection(port);
		connection.start();
	}
	
	/**
	 * Each resource is closed and nulled, so a repeated call does nothing. Close errors are
	 * ignored so the remaining resources still get closed.
	 */
	protected synchronized void shutDown() {
		Debug.println("LaunchMessageReader -- shutdown " + fPort);
		if (fWriter != null) {
			fWriter.close();
			fWriter= null;
		}
		
		try {
			if (fBufferedReader != null){
				fBufferedReader.close();
				fBufferedReader = null;
			}
		} catch (IOException e) {
			/* ignored on shutdown */
		}
		try {
			if (fSocket != null){
				fSocket.close();
				fSocket= null;
			}
		} catch (IOException e) {
			// ignored on shutdown
		}
		try {
			if (fServerSocket != null){
				fServerSocket.close();
				fServerSocket= null;
			}
		} catch (IOException e) {
			// ignored on shutdown
		}
	}
	
	/**
	 * @return Return whether the remote test executer is running.
	 */
	public boolean isRunning() { 
		// True only between accept and shutDown.
		if (fSocket != null){
			return true;
		} else {
			return false;
		}
	}
	
		
	protected String readMessage(BufferedReader in) throws IOException {
		return in.readLine();
	}
	

	
	protected void receiveMessage(String message) throws IOException {
		// Each message that a listener has a method for is dispatched; TestStarted, TestRunFailed
		// and JUnitRunEnded lines are read and dropped, as the end of the stream ends the run. For
		// example, "TestRunStarted: 12" gives 12. A non-numeric count makes parseInt throw
		// NumberFormatException.
		if (message.startsWith(JUnitRunner.MSG_TEST_RUN_STARTED)) {
			int num = Integer.parseInt(message.substring(JUnitRunner.MSG_TEST_RUN_STARTED.length()));
			notifyTestRunStarted(num);
		} else if (message.startsWith(JUnitRunner.MSG_TEST_ENDED)) {
			notifyTestEnded(message);
		} else if (message.startsWith(JUnitRunner.MSG_TEST_FAILED)) {
			notifyTestFailed(readUntil(message, JUnitRunner.MSG_TEST_FAILED_ENDED));
		} else if (message.startsWith(JUnitRunner.MSG_TEXT)) {
			notifyInfoMessage(readUntil(message, JUnitRunner.MSG_TEXT_ENDED));
		}
	}
	
	/**
	 * Joins message and the lines that follow it, up to the end marker line or the end of the
	 * stream, with line breaks.
	 */
	private String readUntil(String message, String endMarker) throws IOException {
		StringBuffer buffer = new StringBuffer(message);
		String line;
		while ((line = readMessage(getBufferedReader())) != null && !line.equals(endMarker)) {
			buffer.append("\n").append(line);
		}
		return buffer.toString();
	}
	
	/**
	 * Notifies the IDDTestRunListeners that a test run
	 * has been started.
	 * 
	 * @param testCount the number of tests in the test run
	 */
	protected void notifyTestRunStarted( final int testCount ){
		for (int i= 0; i < fDDListeners.size(); i++) {
			final IDDTestRunListener current = (IDDTestRunListener)fDDListeners.elementAt(i);
			Platform.run(new ListenerSafeRunnable() {
				public void run() {
					current.testRunStarted(testCount);
				}
			});
		}	
	}
	
	/**
	 * Notifies the IDDTestRunListeners that the remote
	 * test run has been terminated.
	 */
	protected void notifyTestRunTerminated() {
		for (int i= 0; i < fDDListeners.size(); i++) {
			final IDDTestRunListener current= (IDDTestRunListener)fDDListeners.elementAt(i);
			Platform.run(new ListenerSafeRunnable() {
				public void run() {
					current.testRunTerminated();
				}
			});
		}
	}
	
	/**
	 * @param test format is like: TestFailed: [JUnit test]#[error trace]
	 * @return the part before the first '#'
	 */	
	protected final String getFailingTestMessage(String test){
		// For example, "TestFailed: testA(my.FooTest)@42#trace" gives "testA(my.FooTest)@42",
		// since the runner puts "@line" before the '#'.
		final String[] parts = test.substring(JUnitRunner.MSG_TEST_FAILED.length()).split("#");
		return parts[0];
	}
	
	/**
	 * @param test format is like: TestFailed: [JUnit test]#[error trace]
	 * @return everything after the first '#'
	 */
	protected final String getFailingTestException(String test){
		String[] parts = test.substring(JUnitRunner.MSG_TEST_FAILED.length()).split("#");
		// The text must contain at least one '#', or parts[1] throws. Later parts are rejoined so
		// that '#' characters inside the trace survive. split drops trailing empty parts, so a
		// trailing '#' is lost.
		final StringBuffer buffer= new StringBuffer(parts[1]);
		if( parts.length > 2 ){
			for( int i= 2; i < parts.length; i++ ){
				buffer.append( "#" + parts[i] );
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Notifies the IDDTestRunListeners that a test
	 * has failed.
	 * 
	 * FORMAT IS: TestFailed: [JUnit test]#[error trace]
	 *    
	 * @param test the test that failed
	 */
	protected void notifyTestFailed(String test) {
		final String message= getFailingTestMessage(test);
		final String exception= getFailingTestException(test);
		
		for (int i= 0; i < fDDListeners.size(); i++) {
			final IDDTestRunListener current= (IDDTestRunListener)fDDListeners.elementAt(i);
			Platform.run(new ListenerSafeRunnable() {
				public void run() {
					current.testFailed(message, exception);
				}
			});
		}
	}
	
	
	protected final String getInfoMessageText(String text){
		return text.substring(JUnitRunner.MSG_TEXT.length());
	}
	
	/**
	 * Notifies the IDDTestRunListeners of an info message.
	 */
	protected void notifyInfoMessage(String text) {
		final String message = getInfoMessageText(text);

		for (int i= 0; i < fDDListeners.size(); i++) {
		  final IDDTestRunListener current= (IDDTestRunListener)fDDListeners.elementAt(i);
		  Platform.run(new ListenerSafeRunnable() {
		    public void run() {
		    	current.infoMessage(message);
		    }
		  });
		}
	}	
	
	protected final String getTestEndedMessage(String text) {
		return text.substring(JUnitRunner.MSG_TEST_ENDED.length());
	}
	
	/**
	 * Notifies the IDDTestRunListeners that a test has ended.
	 */
	protected void notifyTestEnded(String text) {
		final String message = getTestEndedMessage(text);
		for (int i= 0; i < fDDListeners.size(); i++) {
			final IDDTestRunListener current= (IDDTestRunListener)fDDListeners.elementAt(i);
			Platform.run(new ListenerSafeRunnable() {
				public void run() {
					current.testEnded(message);
				}
			});
		}
	}

}
