// Stand-in for the repository client library (operations): constants of the operations.
package com.seldevia.operations.impl;

public class DfOpConstants
{
    /** Containment kind of a child linked into a virtual document. */
    public static final String CHILD_LINK = "child_link";
}
