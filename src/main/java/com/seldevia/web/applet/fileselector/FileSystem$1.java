/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.seldevia.web.applet.fileselector;

class FileSystem$1 {}
