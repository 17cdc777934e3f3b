/*
 * Frames java.util.Properties as binary blocks: a 4-byte big-endian length followed by the bytes
 * written by Properties.store. toLengthPrefixedBytes builds such a block, fromPrefixedBytes parses
 * one held in an array, and readFromStdIn reads one from standard input. The reading side shares
 * readLength and readFully. fromBytes loads unframed bytes, so the header must already be stripped
 * before it is called.
 */
package com.lanvotro.literunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LengthPrefixedProperties extends Properties {
    // Stores the properties behind a 4-byte big-endian length header.
    public byte[] toLengthPrefixedBytes(String comment) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        byte[] header =
                new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
        // Four zero bytes reserve room for the header, because the body length is known only after
        // store has written into the same stream.
        stream.write(header);
        store(stream, comment);
        byte[] bytes = stream.toByteArray();
        // Example: if store writes 300 bytes, the array is 304 long and length is 300.
        int length = bytes.length-header.length;
        for (int i = 0; i < 4; i++) {
            // Writes the most significant byte first: for 300, i=0 puts 44 in bytes[3], i=1 puts 1
            // in bytes[2], and bytes[0] and bytes[1] stay 0, giving 00 00 01 2C.
            bytes[3-i] = (byte) (length >>> (i*8));
        }
        return bytes;
    }

    public static LengthPrefixedProperties fromBytes(byte[] bytes) throws IOException {
        LengthPrefixedProperties properties = new LengthPrefixedProperties();
        properties.load(new ByteArrayInputStream(bytes));
        return properties;
    }

    public static LengthPrefixedProperties fromPrefixedBytes(byte[] lengthPrefixedBytes) throws IOException {
        int length = readLength(lengthPrefixedBytes);
        // The body starts at offset 4 and is exactly length bytes long; if the array holds fewer,
        // readFully throws IOException.
        return fromBytes(readFully(new ByteArrayInputStream(lengthPrefixedBytes, 4, length), length));
    }

    public static LengthPrefixedProperties readFromStdIn() throws IOException {
        return fromBytes(readBlock(System.in));
    }

    private static byte[] readBlock(InputStream inputStream) throws IOException {
        // Reads the header first and then exactly the announced number of body bytes, so one call
        // consumes one block and leaves any later data in the stream.
        byte[] buffer = readFully(inputStream, 4);
        int length = readLength(buffer);
        return readFully(inputStream, length);
    }

    private static int readLength(byte[] buffer) {
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            // Each byte is masked to stay unsigned before it is shifted in; for 00 00 01 2C the
            // sum goes 0, 0, 1, 300.
            sum = (sum << 8) ^ (buffer[i] & 0xFF);
        }
        return sum;
    }

    private static byte[] readFully(InputStream inputStream, int length) throws IOException {
        byte[] buffer = new byte[length];
        int bytesRead = 0;
        int totalBytes = 0;
        // read may return fewer bytes than asked, so the loop repeats until length bytes have
        // arrived or read returns -1 at end of stream.
        do {
            bytesRead = inputStream.read(buffer, totalBytes, length - totalBytes);
            if (bytesRead >= 0)
                totalBytes += bytesRead;
        }
        while (totalBytes < length && bytesRead > -1);
        // A stream that ends early raises an IOException whose message includes the stream, the
        // expected length and the count actually read.
        if (totalBytes < length)
            throw new IOException(strings[1] + inputStream.toString()
                    + strings[0] + length + strings[2] + totalBytes);
        return buffer;
    }
    private static String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        // A one-character input is XORed with 127 here and then with 22 by xorDecode at index 0.
        if (strChars.length == 1) strChars[0] ^= 127;
        return strChars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] encodedChars) {
        char[] chars = encodedChars;
        // Character i uses key i % 5, so the five keys repeat along the string; the array is
        // changed in place and the result is interned.
        for (int i = 0, length = chars.length; length > i; i++)
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char) 22;
                    break;
                case 1:
                    chars[i] ^= (char) 112;
                    break;
                case 2:
                    chars[i] ^= (char) 118;
                    break;
                case 3:
                    chars[i] ^= (char) 30;
                    break;
                default:
                    chars[i] ^= (char) 127;
            }
        return new String(chars).intern();
    }
}
