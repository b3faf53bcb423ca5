/*
 * Declares a package-private class with no fields or methods.
 */
package com.seldevia.web.test;

class TestResult$1
{
}
