package com.seldevia.webcomponent.testtool;

import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestCase;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * TestToolUtils contains misc. static utility methods used by Webtop components in
 * the testtool package
 */
public class TestToolUtils {

    // Misc. methods
    /**
     * Returns the file system path of the configuration file from the specified node.
     * This is derived by walking up the parent tree to the root.
     */
    public static String getConfigFilePath(IConfigElement node) {
        // Climbs to the topmost element and assumes it is a ConfigFile. Passing a root element
        // makes the first getParent return null and throws.
        IConfigElement parent = node.getParent();
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }

        ConfigFile root = (ConfigFile) parent;

        return root.getPathName();
    }

    /**
     * Generates a timestamp with the given milliseconds string.
     */
    public static String getTimeStamp(String timeMilli) {
        // Throws NumberFormatException on text that is not a number.
        return getTimeStamp(Long.parseLong(timeMilli));
    }

    /**
     * Generates a timestamp at the current time.
     */
    public static String getTimeStamp() {
        return getTimeStamp(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Generates a timestamp with the given long.
     */
    public static String getTimeStamp(long timeMilli) {
        // Uses the default locale and time zone, so the same millis can print differently on
        // different servers.
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(new Date(timeMilli));
    }

    public static String getTestCaseName(TestCase tc) {
        String caseName;
        // Config-driven test cases are named by their id attribute; all other test cases are named
        // by their Java class.
        if (tc.getConfigElement() != null && tc.getConfigElement().getName().equals("testcase")) {
            caseName = "case: " + tc.getConfigElement().getAttributeValue("id");
        } else {
            caseName = "class: " + tc.getClass().getName();
        }
        return "[" + caseName + "]";
    }
}
