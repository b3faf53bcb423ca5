package com.seldevia.web.test;

/**
 * Static assertions that signal failure by throwing TestCaseFailure. They are meant to be run
 * through TestCaseActionInvoker, which catches it.
 */
public abstract class TestCaseAssert {
    
    protected TestCaseAssert() {}
    
    /**
     * Asserts that the given conditional is true
     * @param msg message compiled in case of failure
     * @param condition an assertion that should be true
     */
    public static void assertTrue(String msg, boolean condition) {
        if (!condition) fail(msg);
    }
    
    /**
     * Asserts that the given conditional is true
     * @param condition an assertion that should be true
     */
    public static void assertTrue(boolean condition) {
        assertTrue(null, condition);
    }

    /**
     * Asserts that the given conditional is false
     * @param msg message compiled in case of failure
     * @param condition an assertion that should be false
     */
    public static void assertFalse(String msg, boolean condition) {
        assertTrue(msg, !condition);
    }
    
    /**
     * Asserts that the given conditional is false
     * @param condition an assertion that should be false
     */
    public static void assertFalse(boolean condition) {
        assertFalse(null, condition);
    }

    /**
     * Asserts that the two Strings are equal (asserts that
     * expected.compareTo(actual) == 0)
     * @param msg message compiled in case of failure
     * @param expected first string to be compared
     * @param actual second string to be compared
     */
    public static void assertEquals(String msg, String expected, String actual) {
        // Two nulls count as equal. A single null always fails, with no exception thrown from
        // compareTo.
        if (expected == null && actual == null) return;
        // compareTo is case-sensitive, so "a" and "A" fail.
        if (expected != null && actual != null && expected.compareTo(actual) == 0) return;
        failNotEquals(msg, expected, actual);
    }

    /**
     * Fails a test with the given message.
     * @param msg message compiled in case of failure
     */
    public static void fail(String msg) {
        // The message may be null, as it is for every overload that takes no message.
        throw new TestCaseFailure(msg);
    }
    
    /**
     * Fails a test with no message.
     */
    public static void fail() {
        fail(null);
    }
    
    /**
     * Asserts that two objects are equal (asserts that
     * expected.equals(actual))
     * @param msg message compiled in case of failure
     * @param expected first object to be compared
     * @param actual second object to be compared
     */
    public static void assertEquals(String msg, Object expected, Object actual) {
        if (expected == null && actual == null) return;
        // A null expected paired with a non-null actual fails here without calling equals on the
        // actual value.
        if (expected != null && expected.equals(actual)) return;
        failNotEquals(msg, expected, actual);
    }
    
    /**
     * Asserts that two objects are equal (asserts that
     * expected.equals(actual))
     * @param expected first object to be compared
     * @param actual second object to be compared
     */
    public static void assertEquals(Object expected, Object actual) {
        assertEquals(null, expected, actual);
    }
    
    /**
     * Asserts that the given object is not null
     * @param msg message compiled in case of failure
     * @param object the object to be tested
     */
    public static void assertNotNull(String msg, Object object) {
        assertTrue(msg, object != null);
    }
    
    /**
     * Asserts that the given object is not null
     * @param object the object to be tested
     */
    public static void assertNotNull(Object object) {
        assertNotNull(null, object);
    }
    
    /**
     * Asserts that the given object is null
     * @param msg message compiled in case of failure
     * @param object the object to be tested
     */
    public static void assertNull(String msg, Object object) {
        assertTrue(msg, object == null);
    }

    /**
     * Asserts that the given object is null
     * @param object the object to be tested
     */
    public static void assertNull(Object object) {
        assertNull(null, object);
    }
    
    /*
     * compile message in build failure messages
     */
    private static void failNotEquals(String msg, Object expected, Object actual) {
        // A null message adds no prefix. For example, msg "x" gives "x expected:<1> but
        // actual:<2>".
        String mesg = "";
        if (msg != null) mesg = msg + " ";
        fail(mesg + "expected:<" + expected + "> but actual:<" + actual + ">");
    }
}
