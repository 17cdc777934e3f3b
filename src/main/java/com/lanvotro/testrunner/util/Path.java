/*
 * Wraps an Ant path and lists the fully qualified class names found in its directory and archive
 * entries. getClassNameSetInPath walks each entry, traversing directories for files with a given
 * suffix and reading zip entries for anything else that exists, and turns each relative file name
 * into a dotted class name. Two pieces of mutable state, set through setFilter and
 * setLanvotroClassesDir, shape later listings: one narrows the result and the other makes the
 * traversal skip files under one directory. Equality and hashing both go through the wrapped
 * path's string form.
 */
package com.lanvotro.testrunner.util;

import com.lanvotro.common.logging.LanvotroLevel;
import com.lanvotro.common.logging.LanvotroLogger;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.common.util.Utility;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.Project;

public class Path {
    /**
     * Never null: the constructor rejects null, so every method can call through to it directly.
     */
    private final org.apache.tools.ant.types.Path path;
    /**
     * Roles by use: [0] is the message for a filter that contains null, [1] is the prefix logged
     * when an archive cannot be read, and [2] is the prefix logged for an entry that does not
     * exist.
     */
    private static String [] messages = 
    new String[]{decodeString(toXorChars(""))
    , decodeString(toXorChars(""))
    , decodeString(toXorChars(""))};
    
    private static final String CLASS_SUFFIX = decodeString(toXorChars(""));
    private static final String ANT_PATH_IS_NULL = decodeString(toXorChars(""));
    /**
     * Stays null until setFilter is called; while it is null every found class name is returned.
     */
    private Set filter;
    /**
     * Files whose path contains this directory's path are skipped during directory traversal; null
     * skips nothing.
     */
    private File lanvotroClassesDir;
    /**
     * A shared instance built on a fresh Ant project with no elements, so isEmpty returns true for
     * it.
     */
    public static final Path EMPTY_PATH = new Path(new org.apache.tools.ant.types.Path(new Project()));

    public Path(org.apache.tools.ant.types.Path path) {
        if (path == null) {
            throw new NullPointerException(ANT_PATH_IS_NULL);
        }
        this.path = path;
        this.lanvotroClassesDir = null;
    }
    
    /**
     * Returns a sorted set in which a class found in several entries appears once. Entries that do
     * not exist are logged and skipped, an archive that cannot be read is logged and skipped, and
     * the rest of the path is still scanned.
     */
    public Set getClassNameSetInPath() {
        String [] paths = path.list();
        final Set set = new TreeSet();

        for (int i = 0; i < paths.length; i++) {
            // The trailing separator makes the prefix length cover the slash, so relative paths
            // taken from it do not start with a separator.
            final String s = IOUtility.getCanonicalPath(paths[i]) + File.separator;
            File f = new File(s);

            // Add all class files from folders...
            if (!f.exists()) {
                LanvotroLogger.getDiagnosticLogger().warning(messages[2] + f);
            } else if (f.isDirectory()) {
                IOUtility.traverse(f, new IOUtility.Callback() {
                    // Decoded anew for each directory entry, since a new callback is created each
                    // time.
                    private final String fileSuffix = decodeSuffix(toSuffixChars(""));

                    public boolean doAction(File file) {
                        String path = file.getPath();
                        // The match is a substring test on the whole file path, so any path
                        // containing the directory path anywhere is skipped.
                        if (lanvotroClassesDir != null 
                                && path.indexOf(lanvotroClassesDir.getPath()) >= 0) {
                            return true;
                        }
                        
                        if (path.endsWith(fileSuffix)) {
                            // Example: with entry prefix "/a/b/" and file "/a/b/com/x/Foo" plus
                            // the suffix, the relative path is "com/x/Foo" plus the suffix.
                            String relativePath = path.substring(s.length());
                            set.add(getClassNameFromFileName(relativePath));
                        }
                        return true;
                    }

                    private char[] toSuffixChars(String rawStr) {
                        char [] data = rawStr.toCharArray();
                        if (data.length == 1) {
                            data[0] ^= 0x57;
                        }
                        return data;
                    }

                    private String decodeSuffix(char [] encoded) {//NOPMD
                        for (int i=0, max=encoded.length; i<max; i++) {
                            int mask = 0;
                            switch (i%5) {//NOPMD
                                case 0:
                                    mask = 0x7e;
                                    break;
                                case 1:
                                    mask = 0x38;
                                    break;
                                case 2:
                                    mask = 0x23;
                                    break;
                                case 3:
                                    mask = 0x0f;
                                    break;
                                default:
                                    mask = 0x57;
                                    break;
                            }
                            encoded[i] = (char)(encoded[i]^mask);
                        }
                        return new String(encoded).intern();
                    }
                });
            }
            // ...and from jars.
            else {
                try {
                    // Any existing entry that is not a directory is treated as an archive; an
                    // IOException, for example from a non-archive file, goes to the warning below.
                    ZipFile zip = new ZipFile(f);
                    Enumeration e = zip.entries();
                    while (e.hasMoreElements()) {
                        String name = ((ZipEntry)e.nextElement()).getName();
                        if (name.endsWith(CLASS_SUFFIX)) {
                            set.add(getClassNameFromFileName(name));
                        }
                    }
                    zip.close();
                } catch (IOException ioe) {
                    LanvotroLogger.getDiagnosticLogger().log(LanvotroLevel.WARNING, messages[1] + f, ioe);
                }
            }
        }
        // The filter is applied to the whole collected set through Utility.intersect after all
        // entries are scanned.
        if (filter != null) {
            return Utility.intersect(set, filter);
        } else {
            return set;
        }
    }
    
    public String [] getClassNamesInPath() {
        Set set = getClassNameSetInPath();
        return (String []) set.toArray(new String[set.size()]);
    }

    /**
     * Removes a trailing CLASS_SUFFIX-length ending and turns both slash kinds into dots, so
     * "com/x/Foo" followed by that ending becomes "com.x.Foo" on any platform.
     */
    private String getClassNameFromFileName(String relativeName) {
        return relativeName.substring(0, relativeName.length()
            - CLASS_SUFFIX.length()).replace('/', '.').replace('\\', '.');
    }
    
    /**
     * Each call creates a new Ant project to own the parsed path string.
     */
    public static Path createPath(String string) {
        Project project = new Project();
        return new Path(new org.apache.tools.ant.types.Path(project, string));
    }
    
    public String[] list() {
        return path.list();
    }
    
    public String toString() {
        return path.toString();
    }

    /**
     * Hashes the string form, matching equals so equal paths give equal hash codes.
     */
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * Compares string forms only, so any non-null object whose toString equals this path's string
     * counts as equal.
     */
    public boolean equals(Object o) {
        return o != null && this.toString().equals(o.toString());
    }

    /**
     * Builds one File per path element in the order Ant lists them, without checking that each
     * exists.
     */
    public File [] toFiles() {
        String [] strings = path.list();
        int len = strings.length;
        File [] result = new File[len];
        for (int i = 0; i < len; i++) {
            result[i] = new File(strings[i]);
        }
        return result;
    }
    
    /**
     * Keeps the order of toFiles; a MalformedURLException from any element aborts the whole
     * conversion.
     */
    public URL [] toURLs() throws MalformedURLException {
        File [] files = toFiles();
        URL [] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            urls[i] = files[i].toURL();
        }
        return urls;
    }

    /**
     * Rejects a filter containing null before storing it; the set is kept as given, so later
     * changes to it affect later listings.
     */
    public void setFilter(Set filter) {
        if (filter.contains(null)) {
            throw new IllegalArgumentException(messages[0]);
        }
        this.filter = filter;
    }
    
    /**
     * Takes effect on the next getClassNameSetInPath call; null turns the skipping off.
     */
    public void setLanvotroClassesDir(File lanvotroClassesDir) {
        this.lanvotroClassesDir = lanvotroClassesDir;
    }
    
    /**
     * Counts the wrapped path's elements, not the class names found in them.
     */
    public boolean isEmpty() {
        return path.size() == 0;
    }

    /**
     * Only a single-character input is changed, by XOR with 0x2a; other lengths are returned as
     * their character arrays.
     */
    private static char[] toXorChars(String rawStr) {
        char [] data = rawStr.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x2a;
        }
        return data;
    }
    
    /**
     * XORs each character in place with a mask picked by its index modulo 5, so masks repeat every
     * five characters, then interns the result.
     */
    private static String decodeString(char [] encoded) {//NOPMD
        for (int i=0, max=encoded.length; i<max; i++) {
            int mask = 0;
            switch (i%5) {//NOPMD
                case 0:
                    mask = 0x70;
                    break;
                case 1:
                    mask = 0x4e;
                    break;
                case 2:
                    mask = 0x27;
                    break;
                case 3:
                    mask = 0x56;
                    break;
                default:
                    mask = 0x2a;
                    break;
            }
            encoded[i] = (char)(encoded[i]^mask);
        }
        return new String(encoded).intern();
    }
    
}
