/*
 * Records, for one target class name, the set of test class names found to reference it. Because a
 * set is used, adding the same test class again leaves one entry.
 */
package com.lanvotro.testrunner.parser;

import com.lanvotro.common.util.StringUtility;

import java.util.HashSet;
import java.util.Set;

/**
 * For targetClassName_, holds a list of test classes that test it
 */
public class TargetTests {
    private String targetClassName_;
    private Set testClassNames_;

    public TargetTests(String targetClassName) {
        targetClassName_ = targetClassName;
        testClassNames_ = new HashSet();
    }

    public void addTestClassForTarget(String testClassName) {
        testClassNames_.add(testClassName);
    }

    public String getTargetClassName() {
        return targetClassName_;
    }

    public String[] getTestClassNames() {
        return StringUtility.strings(testClassNames_);
    }
}
