/*
 * Checks the length-prefixed form of LengthPrefixedProperties: the header counts the bytes after
 * it, the bytes parse back to equal properties, reading standard input takes exactly one block,
 * and a truncated block gives an IOException.
 */
package com.lanvotro.literunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class LengthPrefixedPropertiesTest extends TestCase {

    /**
     * Saved on construction and restored after each test, because two of the tests replace
     * System.in.
     */
    private final InputStream stdIn = System.in;

    protected void tearDown() {
        System.setIn(stdIn);
    }

    private static LengthPrefixedProperties properties() {
        LengthPrefixedProperties properties = new LengthPrefixedProperties();
        properties.setProperty("test.class", "com.example.FooTest");
        properties.setProperty("timeout", "30");
        return properties;
    }

    public void testPrefixedBytesAreReadBack() throws IOException {
        byte[] bytes = properties().toLengthPrefixedBytes("child");
        // readInt reads the first four bytes big-endian, so the header must equal the total length
        // minus those four.
        assertEquals(bytes.length - 4, new DataInputStream(new ByteArrayInputStream(bytes)).readInt());
        assertEquals(properties(), LengthPrefixedProperties.fromPrefixedBytes(bytes));
    }

    public void testReadFromStdInReadsOneBlock() throws IOException {
        byte[] bytes = properties().toLengthPrefixedBytes(null);
        // The trailing "next=block" text must be left unread, or the result would not equal the
        // two written properties.
        System.setIn(new SequenceInputStream(new ByteArrayInputStream(bytes), new ByteArrayInputStream("next=block\n".getBytes())));
        assertEquals(properties(), LengthPrefixedProperties.readFromStdIn());
    }

    public void testStreamShorterThanItsHeaderIsRefused() throws IOException {
        byte[] bytes = properties().toLengthPrefixedBytes(null);
        // Dropping the last byte leaves one byte fewer than the header promises.
        System.setIn(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 1)));
        try {
            LengthPrefixedProperties.readFromStdIn();
            fail();
        } catch (IOException expected) {
        }
    }
}
