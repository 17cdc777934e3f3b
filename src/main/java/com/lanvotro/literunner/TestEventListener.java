/*
 * Callbacks for a test's start, failure, error and end, keyed by test name, and for captured
 * standard output and error text.
 */
package com.lanvotro.literunner;

public interface TestEventListener {
    public void notifyTestStarted(String testName);

    public void notifyTestFailure(String testName, String message);

    public void notifyTestError(String testName, String message);

    public void notifyStdOut(String text);

    public void notifyStdErr(String text);

    public void notifyTestEnded(String testName);
}
