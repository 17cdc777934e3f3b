/*
 * TestCase under the given name whose run always fails with the stored message.
 */
package com.lanvotro.literunner;

import junit.framework.TestCase;

class TestLoader$1 extends TestCase {

    private final String message;

    TestLoader$1(TestLoader loader, String name, String message) {
        super(name);
        this.message = message;
    }

    protected void runTest() {
        fail(message);
    }
}
