/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.seldevia.web.test;

class TestCaseMediator$1 {}
