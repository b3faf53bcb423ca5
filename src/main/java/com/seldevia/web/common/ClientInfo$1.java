/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.seldevia.web.common;

class ClientInfo$1
{
}
