/*
 * Launches a separate Java process for a test class, writes to its standard input, and waits for
 * it to finish. start or startWithClassPath must run first, because writeLine, writeBytes,
 * closeWriter and the heartbeat all reach the process through ensureWriter, which asserts that
 * process is set and creates one shared PrintStream. startKeepAlive runs a HeartbeatTask on its
 * own thread using that writer. waitForExit drains the child's output and error streams, waits,
 * and interrupts that thread, and waitForAndReport passes the buffered output to the listener line
 * by line.
 */
package com.lanvotro.literunner;

import com.lanvotro.common.logging.LanvotroLevel;
import com.lanvotro.common.logging.LanvotroLogger;
import com.lanvotro.common.util.LanvotroProperties;
import com.lanvotro.common.util.Assertions;
import com.lanvotro.common.util.StreamCopier;
import com.lanvotro.common.util.StringUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public class ProcessRunner {
    public static final String launcherClassName = xorDecode(toXorChars(""));
    private PrintStream processWriter;
    private Class testClass;
    private Process process;
    private MessageListener listener;
    private File workingDir;
    /**
     * Set only by startKeepAlive; when it is null, waitForExit has no heartbeat thread to stop.
     */
    private Thread keepAliveThread;
    private static String[] strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public ProcessRunner(Class testClass, MessageListener listener) {
        this.testClass = testClass;
        setListener(listener);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    public final void startWithClassPath(String[] jvmArgs, String[] programArgs, String jvmClassName) throws IOException {
        // Joins the LanvotroProperties.CLASS_PATH entries with the platform path separator into
        // one class-path string.
        start(StringUtility.mergeStrings(LanvotroProperties.CLASS_PATH, File.pathSeparatorChar), jvmArgs,
                programArgs, jvmClassName);
    }

    public void start(String classPath, String[] jvmArgs, String[] programArgs, String jvmClassName) throws IOException {
        // One more fixed slot is needed when unlimited file logging is enabled.
        int extraArgs = 6+(LanvotroProperties.LOG_UNLIMITED_FILE ? 1 : 0);
        // Example with two JVM args and the flag off: extraArgs is 6 and args has 8 slots, holding
        // the java executable, jvmClassName, two fixed strings, the class path, the two JVM args
        // and the test class name; with the flag on, slot 5 holds strings[1] and the later slots
        // shift by one.
        String[] args = new String[extraArgs + jvmArgs.length];
        args[0]=LanvotroProperties.locateJava();
        args[1]=jvmClassName;
        args[2]=strings[2];
        args[3]=strings[0];
        args[4]=classPath;
        if(LanvotroProperties.LOG_UNLIMITED_FILE)
            args[extraArgs-2]=strings[1];
        System.arraycopy(jvmArgs, 0, args, extraArgs-1, jvmArgs.length);
        args[args.length-1]=testClass.getName();
        // Program arguments go after the test class name, so they are passed to the launched
        // program rather than to the JVM.
        String[] cmd = new String[args.length+programArgs.length];
        System.arraycopy(args, 0, cmd, 0, args.length);
        System.arraycopy(programArgs, 0, cmd, args.length, programArgs.length);
        LanvotroLogger.getDiagnosticLogger(strings[3]).log(LanvotroLevel.INFO, strings[4]+StringUtility.mergeStrings(cmd, ' '));
        // A null environment makes the child inherit this process's environment; a null workingDir
        // runs it in the current directory.
        process = Runtime.getRuntime().exec(cmd, null, workingDir);
    }

    /**
     * All standard output is collected in memory first, so the listener receives lines only after
     * the process has exited.
     */
    public int waitForAndReport() throws InterruptedException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int exitValue = waitForExit(out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray())));
        String message = null;
        while ((message = reader.readLine()) != null) {
            listener.registerMessage(message);
        }
        return exitValue;
    }

    public int waitForExit(OutputStream stdOutput) {
        InputStream inputStream = process.getInputStream();
        InputStream errorStream =process.getErrorStream();
        // Both child streams are copied while this thread waits; error output goes straight to
        // this process's System.err.
        StreamCopier outCopier = new StreamCopier(inputStream, stdOutput, true);
        StreamCopier errCopier =new StreamCopier(errorStream, System.err, false);
        int exitValue = 0;
        try {
            exitValue = process.waitFor();
        }
        catch (InterruptedException e) {
            // If this thread is interrupted while waiting, the child is destroyed and 116 is
            // returned as its exit value.
            exitValue = 116;
            process.destroy();
        }
        // Stops the heartbeat so it no longer writes to the input of a finished process.
        if(keepAliveThread!=null)
            keepAliveThread.interrupt();
        outCopier.shutdown(1000);
        errCopier.shutdown(1000);
        return exitValue;
    }

    public void writeLine(String buf) {
        PrintStream writer = ensureWriter();
        writer.println(buf);
        writer.flush();
    }

    /**
     * PrintStream.write(byte[]) is the OutputStream form, which is why this method can throw
     * IOException.
     */
    public void writeBytes(byte[] bytes) throws IOException {
        PrintStream writer = ensureWriter();
        writer.write(bytes);
        writer.flush();
    }

    /**
     * The writer is created on first use and reused afterwards; the strings[5] assertion fails
     * when start has not yet set process.
     */
    private PrintStream ensureWriter() {
        if (processWriter == null) {
            Assertions.assertNotNull(strings[5], process);
            processWriter = new PrintStream(process.getOutputStream());
        }
        return processWriter;
    }

    public void closeWriter() {
        // Closing the PrintStream also closes the child's standard input; a writer is created
        // first if none exists yet.
        ensureWriter().close();
    }

    public void startKeepAlive(long keepAlivePeriod) {
        keepAliveThread = new Thread(new HeartbeatTask(this, keepAlivePeriod));
        keepAliveThread.start();
    }

    /**
     * Package-level accessor that lets HeartbeatTask share this runner's writer.
     */
    static PrintStream getWriterOf(ProcessRunner runner) {
        return runner.ensureWriter();
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) strChars[0] ^= 83;
        return strChars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] encodedChars) {
        char[] chars = encodedChars;
        for (int i = 0, length = chars.length; length > i; i++)
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char)86;
                    break;
                case 1:
                    chars[i] ^= (char)2;
                    break;
                case 2:
                    chars[i] ^= (char)53;
                    break;
                case 3:
                    chars[i] ^= (char)49;
                    break;
                default:
                    chars[i] ^= (char)83;
            }
        return new String(chars).intern();
    }
}
