/*
 * Declares an empty package-private class that holds no state and has no behavior.
 */
package com.seldevia.web.formext.control.cluster;

class StrategySelector$1
{
}
