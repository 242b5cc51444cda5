/*
 * Runs one JUnit test in its own process and streams its events as text lines over a client
 * socket. main connects with retries, loads the test through findTest and runs it with doRun,
 * which registers this runner as the TestResult listener, so testStarted, testEnded and testFailed
 * each write a prefixed line. A failure is sent as its text plus stack trace, then a separate
 * end-marker line. After the run the end message is sent and the socket closed. Every message
 * passes through sendMessage, which drops it while no connection is open.
 */
package org.prileno.ddcore;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.Socket;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.runner.BaseTestRunner;
import junit.runner.StandardTestSuiteLoader;
import junit.runner.TestSuiteLoader;

/**
 * A Test Runner that communicates with the 
 * Eclipse environment via sockets.
 * 
 * - uses textual messaging for TestFailed messages 
 */
public class JUnitRunner extends BaseTestRunner implements IPrileNoViewer {

  public TestSuiteLoader getLoader() {
    return new StandardTestSuiteLoader();
  }

  /**
   * text is a test's toString, e.g. "testAdd(my.FooTest)": the method name is before '(' and the
   * class between the parentheses. The result is the line of the first stack frame matching both,
   * or -1 when none does.
   */
  public int getLineNumber(Throwable exc, String text) {
    int lineNumber = -1;
    StackTraceElement[] traces = exc.getStackTrace();

    // use text to determine where to look!!!
    final int openBrace = text.indexOf('(');
    final String failingTestName = text.substring(0, openBrace);
    final int closeBrace = text.indexOf(')');
    final String className = text.substring(openBrace+1, closeBrace);

    for (int i = 0; i < traces.length; i++) {
      StackTraceElement current = traces[i];
      if ( 0 == current.getClassName().compareTo(className) && 
           0 == current.getMethodName().compareTo(failingTestName) ) {
        lineNumber = current.getLineNumber();
        break;
      }
    }
    

    return lineNumber;
  }


  protected TestResult createTestResult() {
    return new TestResult();
  }

  public TestResult doRun(Test test) {
    TestResult runResult = createTestResult();
    // The test count goes out before the run, and the listener is added before test.run, so every
    // event of the run is reported.
    sendMessage(MSG_TEST_RUN_STARTED+test.countTestCases());
    runResult.addListener(this);
    test.run(runResult);
    return runResult;
  }

  protected Test findTest(String suiteClassName, String methodName) {
    // An empty class name yields null; main then skips the run but still sends the end message.
    if (suiteClassName.length() <= 0) {
      clearStatus();
      return null;
    }

    Class testClass = null;
    try {
      testClass = loadSuiteClass(suiteClassName);
    } catch(ClassNotFoundException e) {
      String clazz= e.getMessage();
      if (clazz == null)
        clazz= suiteClassName;
      runFailed("Class not found \"" + clazz + "\"");
      return null;
    } catch(Exception e) {
      runFailed("Error: " + e.toString());
      return null;
    }

    Test test= null;
    try {
      Class[] classArgs= { String.class };
      Constructor construct= null;
      // A constructor taking the method name is tried first; the default constructor plus setName
      // is the fallback, so only the named method runs.
      try {
        construct= testClass.getConstructor(classArgs);
        Object[] objectArgs= { methodName };
        test= (Test) construct.newInstance(objectArgs);
      } 
      catch(Exception e) {
        // no usable (String) constructor: fall back to the default one
        test= (Test) testClass.newInstance();
        if (test instanceof TestCase) {
          ((TestCase)test).setName(methodName);
        } else {
          if (test instanceof TestSuite) {
            ((TestSuite)test).setName(methodName);
          }
        }
      }
    } catch (Exception e) {
       // If both constructors fail, test stays null and main runs nothing.
       e.printStackTrace();
    } 

    clearStatus();
    return test;
  }

  /**
   * The receiving side matches these prefixes with startsWith and strips their length, so the
   * trailing space is part of each prefix.
   */
  public static final String MSG_TEST_STARTED= "TestStarted: ";
  public static final String MSG_TEST_ENDED= "TestEnded: ";
  public static final String MSG_TEST_FAILED= "TestFailed: ";
  public static final String MSG_TEST_FAILED_ENDED= "TestFailedEnded";
  public static final String MSG_TEST_RUN_STARTED= "TestRunStarted: ";
  public static final String MSG_TEST_RUN_FAILED= "TestRunFailed: ";
  public static final String MSG_JUNIT_ENDED= "JUnitRunEnded";
  
  public static final String MSG_TEXT = "TextMessage: ";
  public static final String MSG_TEXT_ENDED = "EndTextMessage";

  protected PrintWriter fWriter;
  private Socket fClientSocket;

  public JUnitRunner() {
  }

  /**
   * Runs one test and reports to the viewer listening at host and port.
   * @param args host, port, test class, test method, e.g. "localhost 4711 my.FooTest testAdd"
   */
  public static void main(String[] args) {
    JUnitRunner runner= new JUnitRunner();
    if (runner.connect(args[0], Integer.parseInt(args[1]))) {
      Test test= runner.findTest(args[2], args[3]);
      if (test != null) {
        runner.doRun(test);
      }
      runner.sendMessage(MSG_JUNIT_ENDED);
      runner.shutDown();
    }
  }


  public void sendMessage(String msg) {
	  Debug.println("In sendMessage: " + msg);
    if (fWriter == null) {
      return;
    }
    Debug.println("  Message has been written.");
    fWriter.println(msg);
    fWriter.flush();
  }
  
  
  public void sendTextMessage(String message) {
	    if (fWriter == null) {
	      return;
	    }
	    fWriter.println(MSG_TEXT + message);
		fWriter.println(MSG_TEXT_ENDED);    
	    fWriter.flush();
  }


  public void shutDown() {
    if (fWriter != null) {
      fWriter.close();
      fWriter= null;
    }
    try {
      if (fClientSocket != null) {
        fClientSocket.close();
        fClientSocket= null;
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }


  protected boolean connect(String host, int portNumber) {
    Exception exception= null;
    int i = 1;
    // Up to 19 attempts, 2 seconds apart. exception is set by then, since every attempt failed.
    while( i < 20 ) {
      try {
        fClientSocket = new Socket(host, portNumber);
        // Autoflush is off, so sendMessage and sendTextMessage flush after writing.
        fWriter= new PrintWriter(fClientSocket.getOutputStream(), false);
        return true;
      } catch(IOException e) {
        exception = e;
      }
      try {
        Thread.sleep(2000);
      } catch(InterruptedException ex) {
      }
      i++;
    }
    // fWriter is still null here, so this message goes nowhere.
    runFailed("JUnitRunner.error.connect");
    exception.printStackTrace();
    return false;
  }

  public void testStarted(String testName) {
    sendMessage(MSG_TEST_STARTED + testName);
  }

  public void testEnded(String testName) {
    sendMessage(MSG_TEST_ENDED + testName);
  }

  public void testFailed(int status, Test test, Throwable t) {
    int lineNumber = getLineNumber(t, test.toString());
    StringWriter stringWriter= new StringWriter();
    PrintWriter pWriter= new PrintWriter(stringWriter); 
    t.printStackTrace(pWriter);
    StringBuffer buffer= stringWriter.getBuffer();
    
    // E.g. "TestFailed: testAdd(my.FooTest)@42#" plus the trace. The receiver splits at '#', so
    // the first part carries name and line, and any later '#' stays inside the trace.
    sendMessage(MSG_TEST_FAILED + test.toString() + "@" + lineNumber + "#" + buffer.toString());
    // The trace spans many lines, so this marker tells the receiver where the failure text ends.
    sendMessage(MSG_TEST_FAILED_ENDED);
  }

  protected void runFailed(String message) {
    sendMessage(MSG_TEST_RUN_FAILED + message);
  }
}
