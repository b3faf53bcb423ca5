/*
 * Declares a public class with no members beyond the implicit default constructor.
 */
package com.seldevia.web.env.ibm;

public class DocumentumComponent {
}
