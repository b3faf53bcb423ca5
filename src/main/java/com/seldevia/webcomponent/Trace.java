/*
 * Makes the common Trace class usable under this package's name, adding no members of its own.
 */
package com.seldevia.webcomponent;

public class Trace extends com.seldevia.web.common.Trace
{
}
