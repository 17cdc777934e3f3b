/*
 * Parses a class file header and constant pool from a stream, keeping every Utf8 string, then
 * reads the class and superclass entries that follow. Class entries are resolved only after the
 * loop, so a class entry may point at a Utf8 entry later in the pool. Bytes after the superclass
 * index are never read.
 */
package com.lanvotro.testrunner.parser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the class name, the super class name and the Utf8 constants of a
 * class file.
 */
public class ClassCPStringsReader {
    private final String className;
    private final String superClassName;
    private final List strings = new ArrayList();

    public ClassCPStringsReader(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        // Skips the magic number, then the minor and major version.
        in.readInt();
        in.readUnsignedShort();
        in.readUnsignedShort();
        // Pool indices run from 1 to count - 1; slot 0 is unused, hence the loop start.
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNameIndex = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1:
                    utf8[i] = in.readUTF();
                    strings.add(utf8[i]);
                    break;
                case 7:
                    classNameIndex[i] = in.readUnsignedShort();
                    break;
                // Long and double entries take eight bytes and two pool slots, so i also skips the
                // second slot.
                case 5:
                case 6:
                    in.readLong();
                    i++;
                    break;
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                    in.readInt();
                    break;
                case 15:
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                    break;
                case 8:
                case 16:
                case 19:
                case 20:
                    in.readUnsignedShort();
                    break;
                default:
                    // An unlisted tag would leave the stream misaligned, so parsing stops with an
                    // IOException.
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Access flags, which are not needed.
        in.readUnsignedShort();
        className = toClassName(utf8, classNameIndex, in.readUnsignedShort());
        superClassName = toClassName(utf8, classNameIndex, in.readUnsignedShort());
    }

    private static String toClassName(String[] utf8, int[] classNameIndex, int classIndex) {
        // Index 0 means no class, as for the superclass of java.lang.Object, and gives null;
        // "java/lang/Object" becomes "java.lang.Object".
        return classIndex == 0 ? null : utf8[classNameIndex[classIndex]].replace('/', '.');
    }

    public String getClassName() {
        return className;
    }

    public String getSuperClassName() {
        return superClassName;
    }

    public String[] getConstantPoolStrings() {
        return (String[]) strings.toArray(new String[strings.size()]);
    }
}
