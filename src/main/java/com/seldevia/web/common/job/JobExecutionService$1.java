/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.common.job;

    class JobExecutionService$1
    {
    }
