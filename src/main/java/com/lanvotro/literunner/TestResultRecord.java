/*
 * Holds the outcome of one test: its status, a throwable or message, and captured standard output
 * and error. A record made from a live Test starts with no status, which setPassed, setFailure or
 * setError then set, and captureStdOutOf and captureStdErrOf fill in its output from buffers.
 * fromXml rebuilds a record from the element that writeXml produces, taking the name, status,
 * message and streams from it. reportTo replays a record to a TestEventListener as start, failure
 * or error, output and end events. Status is tested by string equality against strings[5],
 * strings[6] and strings[8].
 */
package com.lanvotro.literunner;

import com.lanvotro.common.util.StringUtility;
import com.lanvotro.common.util.XMLUtility;

import java.io.ByteArrayOutputStream;

import junit.framework.AssertionFailedError;
import junit.framework.Test;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TestResultRecord {

    private final Test test;
    private String message;
    /**
     * While status is null, isPassed, isFailure and isError all return false; ensureStatus turns
     * that into passed.
     */
    private String status = null;
    private Throwable throwable = null;
    private String testName;
    private String stdErr;
    private String stdOut;

    private static String[] strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    TestResultRecord(Test test) {
        this.test = test;
    }

    TestResultRecord(String testName, String status, String message, String out, String err) {
        test = null;
        throwable = null;
        this.status = status;
        this.message = message;
        this.testName = testName;
        stdErr = err;
        stdOut = out;
    }

    void setPassed() {
        status = strings[6];
        // Clears any earlier throwable so that a record marked passed carries no trace.
        throwable = null;
    }

    void setFailure(AssertionFailedError error) {
        status = strings[5];
        throwable = error;
    }

    void setError(Throwable error) {
        status = strings[8];
        throwable = error;
    }

    void writeXml(StringBuffer buf) {
        buf.append("").append(strings[7]);
        // The name comes from the live Test's toString, or from testName for a record rebuilt from
        // XML.
        XMLUtility.writeAttribute(strings[0], test != null ? test.toString() : testName, buf);
        XMLUtility.writeAttribute(strings[4], status, buf);
        buf.append("");
        // Every non-passed record, including one whose status is still null, gets a strings[1]
        // element: the stack trace when a throwable is present, otherwise the stored message. A
        // record read back from XML has no throwable, so its trace travels as message text.
        if (!isPassed()) {
            XmlTags.open(buf, strings[1]);
            if (throwable != null) buf.append(XMLUtility.escape(getThrowableTrace()));
            else buf.append(XMLUtility.escape(message));
            XmlTags.close(buf, strings[1]);
        }
        // Output elements are written only for non-null, non-empty text; fromXml then finds no
        // element and leaves the field null.
        if (!StringUtility.nullOrEmpty(stdOut))
            XmlTags.open(buf, strings[3]).append(XMLUtility.escape(stdOut)).append(XmlTags.close(new StringBuffer(), strings[3]));
        if (!StringUtility.nullOrEmpty(stdErr))
            XmlTags.open(buf, strings[2]).append(XMLUtility.escape(stdErr)).append(XmlTags.close(new StringBuffer(), strings[2]));
        XmlTags.close(buf, strings[7]);
        XmlTags.endLine(buf);
    }

    private String getThrowableTrace() {
        if (isPassed()) return "";
        else return StringUtility.trace(throwable);
    }

    public Test getTest() {
        return test;
    }

    public void ensureStatus() {
        // Call this before writeXml so that a test which never reported a failure or error is
        // written as passed rather than with a null status.
        if (status == null)
            setPassed();
    }

    public static TestResultRecord fromXml(Element element) {
        String message = getChildText(element, strings[1]);
        String stdOut = getChildText(element, strings[3]);
        String stdErr = getChildText(element, strings[2]);
        return new TestResultRecord(
                XMLUtility.getAttribute(element, strings[0]),
                XMLUtility.getAttribute(element, strings[4]),
                message, stdOut, stdErr);
    }

    private static String getChildText(Element parent, String tag) {
        String text = null;
        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match in document order is used; no match gives null.
        NodeList children = parent.getElementsByTagName(tag);
        if (children.getLength() > 0) {
            text = XMLUtility.getValueOfTextNode(children.item(0));
        }
        return text;
    }

    public boolean isPassed() {
        return strings[6].equals(status);
    }

    public boolean isFailure() {
        return strings[5].equals(status);
    }

    public boolean isError() {
        return strings[8].equals(status);
    }

    private void captureStdOut(ByteArrayOutputStream wrappedOut) {
        if (wrappedOut != null) {
            // Decodes with the platform default charset and resets the buffer so the next capture
            // starts empty; a null buffer leaves the field unchanged.
            stdOut = new String(wrappedOut.toByteArray());
            wrappedOut.reset();
        }
    }

    private void captureStdErr(ByteArrayOutputStream wrappedErr) {
        if (wrappedErr != null) {
            stdErr = new String(wrappedErr.toByteArray());
            wrappedErr.reset();
        }
    }

    public void reportTo(TestEventListener adaptedListener) {
        adaptedListener.notifyTestStarted(testName);
        // Only failure and error produce a result event, so passed and unset records send only
        // start, output and end events; output is sent whenever the text is non-null.
        if (isFailure()) {
            adaptedListener.notifyTestFailure(testName, message);
        }
        else if (isError()) {
            adaptedListener.notifyTestError(testName, message);
        }
        if (stdOut != null)
            adaptedListener.notifyStdOut(stdOut);
        if (stdErr != null)
            adaptedListener.notifyStdErr(stdErr);
        adaptedListener.notifyTestEnded(testName);
    }

    public byte[] toXmlBytes() {
        StringBuffer buf = new StringBuffer(1024);
        writeXml(buf);
        // getBytes uses the platform default charset.
        return buf.toString().getBytes();
    }

    /**
     * Package-level accessors to the private capture methods.
     */
    static void captureStdOutOf(TestResultRecord trr, ByteArrayOutputStream wrappedOut) {
        trr.captureStdOut(wrappedOut);
    }

    static void captureStdErrOf(TestResultRecord trr, ByteArrayOutputStream wrappedErr) {
        trr.captureStdErr(wrappedErr);
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) strChars[0] ^= 88;
        return strChars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] encodedChars) {
        char[] chars = encodedChars;
        // Character i uses key i % 5, so the five keys repeat; a one-character input was first
        // XORed with 88 by toXorChars.
        for (int i = 0, length = chars.length; length > i; i++)
            switch (i % 5) {
                case 0:
                    chars[i] ^= 33;
                    break;
                case 1:
                    chars[i] ^= 119;
                    break;
                case 2:
                    chars[i] ^= (char)16;
                    break;
                case 3:
                    chars[i] ^= (char)79;
                    break;
                default:
                    chars[i] ^= (char)88;
            }
        return new String(chars).intern();
    }
}
