/*
 * Callback that ProcessRunner.waitForAndReport calls once for each line of the child process's
 * standard output.
 */
package com.lanvotro.literunner;

public interface MessageListener {
    public void registerMessage(String message);
}
