/*
 * Runnable that repeatedly sleeps keepAlivePeriod and then writes and flushes an empty line to the
 * child process's input, through the writer of the ProcessRunner that owns it.
 */
package com.lanvotro.literunner;

class HeartbeatTask implements Runnable {

    private final long keepAlivePeriod;
    private final ProcessRunner runner;

    HeartbeatTask(ProcessRunner runner, long keepAlivePeriod) {
        this.runner = runner;
        this.keepAlivePeriod = keepAlivePeriod;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(keepAlivePeriod);
            }
            catch (InterruptedException e) {
                // The loop ends only when the thread is interrupted during its sleep;
                // ProcessRunner.waitForExit sends that interrupt once the process has ended.
                return;
            }
            ProcessRunner.getWriterOf(runner).println("");
            ProcessRunner.getWriterOf(runner).flush();
        }
    }

}
