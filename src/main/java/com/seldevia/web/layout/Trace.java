package com.seldevia.web.layout;

// tracing facilities
public class Trace extends com.seldevia.web.form.Trace
{
    // specify where you want to trace
	public static boolean Tags = false;
}
