package com.lanvotro.testrunner.parser;

import com.lanvotro.common.logging.LanvotroLevel;
import com.lanvotro.common.logging.LanvotroLogger;
import com.lanvotro.common.util.IOUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * General utility methods for finding related JUnit tests.
 */
public class FindRelatedTests {
    private static String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Finds all JUnit tests that test at least one of the specified targets.
     * Searches for class files in all the specified directories.
     */
    public static TargetTests[] findRelatedTests(File[] directories,
            String[] targetClassNames) {
        return findRelatedTests(directories, targetClassNames, false);
    }

    /**
     * Finds all JUnit tests that test at least one of the specified targets.
     * Searches for class files in all the specified directories.
     */
    public static TargetTests[] findRelatedTests(File[] directories,
            String[] targetClassNames, boolean includeTestClasses) {
        Map map = new HashMap();

        for (int i = 0; i < directories.length; i++) {
            findRelatedTests(map, directories[i], targetClassNames,
                    includeTestClasses);
        }

        return (TargetTests[]) map.values().toArray(new TargetTests[0]);
    }

    /**
     * Checks to see if this class is a test case and contains the reference to
     * one of the classes in the target list, and adds that test case class name
     * to the map if so.
     */
    private static void checkAndAdd(Map map, File f, String[] targetClasses,
            boolean includeTestClasses) {
        BufferedInputStream is = null;
        ClassCPStringsReader reader;
        try {
            is = new BufferedInputStream(new FileInputStream(f));
            reader = new ClassCPStringsReader(is);
            is.close();
        } catch (Exception cfe) {
            cfe.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            return;
        }
        boolean isTest = false;

        // check to see if this class extends the Lanvotro or the JUnit TestCase
        if (reader.getSuperClassName().equals(
                (lanvotroTestCaseClass == null
                        ? (lanvotroTestCaseClass = loadClass(strings[2]))
                        : lanvotroTestCaseClass).getName())
                || reader.getSuperClassName().equals(
                        (testCaseClass == null
                                ? (testCaseClass = loadClass(strings[1]))
                                : testCaseClass).getName())) {
            isTest = true;
        }

        // otherwise look for the marker entry in the constant pool
        String[] poolStrings = reader.getConstantPoolStrings();
        boolean markedInConstantPool = false;
        for (int i = 0; !isTest && i < poolStrings.length; i++) {
            if (poolStrings[i].equals(strings[0])) {
                isTest = true;
                markedInConstantPool = true;
            }
        }

        //convert targets names to form used in constant pool
        String[] cpTargets = new String[targetClasses.length];
        for (int i = 0; i < targetClasses.length; i++) {
            cpTargets[i] = targetClasses[i].replace('.', '/');
        }

        //search constant pool for target names
        for (int i = 0; isTest && i < targetClasses.length; i++) {
            // skip a target that is this class itself, unless test classes
            // are included or the class was found by the constant pool marker
            if (!includeTestClasses && !markedInConstantPool
                    && targetClasses[i].equals(reader.getClassName())) {
                continue;
            }
            for (int j = 0; j < poolStrings.length; j++) {
                if (poolStrings[j].indexOf(targetClasses[i]) > -1
                        || poolStrings[j].indexOf(cpTargets[i]) > -1) {
                    TargetTests tt = (TargetTests) map.get(targetClasses[i]);
                    if (tt == null) {
                        tt = new TargetTests(targetClasses[i]);
                        map.put(targetClasses[i], tt);
                    }
                    tt.addTestClassForTarget(reader.getClassName());
                    break;
                }
            }
        }
    }

    /*
     * This fills the passed map with TargetTests objects for all the test
     * classes it finds in the classes passed in directory that test the
     * targetClassNames.
     */
    private static void findRelatedTests(final Map targetTestsMap,
            final File directory, final String[] targetClassNames,
            final boolean includeTestClasses) {
        IOUtility.traverse(directory, new IOUtility.Callback() {

            private static final String fileExtension_ = decodeString(decodeChars(""));

            public boolean doAction(File file) {
                if (file.getName().endsWith(fileExtension_)) {
                    checkAndAdd(targetTestsMap, file, targetClassNames,
                            includeTestClasses);
                }
                return true;
            }

            private static char[] decodeChars(String s) {
                char[] c = s.toCharArray();
                if (c.length == 1)
                {
                    c[0] ^= 8;
                }
                return c;
            }

            private static String decodeString(char[] x) {
                char[] c = x;
                for (int i = 0, l = c.length; i < l;)
                {
                    switch (i % 5)
                    {
                        case 0:
                            c[i] ^= 126;
                            break;
                        case 1:
                            c[i] ^= 127;
                            break;
                        case 2:
                            c[i] ^= 44;
                            break;
                        case 3:
                            c[i] ^= 24;
                            break;
                        default:
                            c[i] ^= 8;
                            break;
                    }
                    i++;
                }
                return new String(c).intern();
            }
        });
    }

    /**
     * Finds the test classes in the class path that reference any of the
     * classes read from the given class files.
     * 
     * @param classPath
     *            the class path whose directories are searched; when it
     *            yields no entries, baseClassPath is searched instead.
     * @param testClassPath
     *            the paths of the class files whose related tests we should
     *            find.
     */
    public static Set findRelatedTests(File baseClassPath, String classPath,
            List testClassPath) {
        Set testClasses = new HashSet();
        for (Iterator it = testClassPath.iterator(); it.hasNext();) {
            String path = (String) it.next();
            try {
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(path));
                try {
                    ClassCPStringsReader cpReader = new ClassCPStringsReader(is);
                    testClasses.add(cpReader.getClassName());
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                LanvotroLogger.getDiagnosticLogger(strings[3]).log(
                        LanvotroLevel.WARNING, strings[4] + path, e);
            }
        }
        
        String[] classPathDirectories = classPath.split(File.pathSeparator);
        if(classPath.length() == 0 || classPathDirectories.length == 0) {
            classPathDirectories = new String[] {baseClassPath.getPath()};
        }

        File[] classDirectories = new File[classPathDirectories.length];

        for (int j = 0; j < classPathDirectories.length; j++) {
            classDirectories[j] = new File(classPathDirectories[j]);
        }

        TargetTests[] targetTests = FindRelatedTests.findRelatedTests(
                classDirectories, (String[]) testClasses
                        .toArray(new String[testClasses.size()]), true);

        Set relatedTestClasses = new HashSet();
        for (int i = 0; i < targetTests.length; i++) {
            String[] currentTestClasses = targetTests[i].getTestClassNames();
            for (int j = 0; j < currentTestClasses.length; j++) {
                relatedTestClasses.add(currentTestClasses[j]);
            }
        }
        return relatedTestClasses;
    }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
        {
            c[0] ^= 51;
        }
        return c;
    }

    private static String decodeString(char[] x) {
        char[] c = x;
        for (int i = 0, l = c.length; i < l;)
        {
            switch (i % 5)
            {
                case 0:
                    c[i] ^= 102;
                    break;
                case 1:
                    c[i] ^= 49;
                    break;
                case 2:
                    c[i] ^= 86;
                    break;
                case 3:
                    c[i] ^= 69;
                    break;
                default:
                    c[i] ^= 51;
                    break;
            }
            i++;
        }
        return new String(c).intern();
    }

    static Class lanvotroTestCaseClass;

    static Class testCaseClass;
}
