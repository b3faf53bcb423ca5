/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.seldevia.web.virtuallink;

/**
 * Only Java's implicit public no-argument constructor exists, so instances carry no state.
 */
public class AnonymousAuthenticationScheme
{
}
