/*
 * Declares an empty package-private class with no fields or methods in the async job package.
 */
package com.seldevia.job.async;

class AsyncJobManager$1 {}
