/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.seldevia.web.test.recorder;

class TestStepClassProducer$1 {}
