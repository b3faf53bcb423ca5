/*
 * Writes an object graph as JSON text to a Writer by dispatching on each value's runtime type.
 * stringify tries, in a fixed order, a registered per-class IStringifier, then the object's own
 * IStringifiable output, then map, collection, array, java.lang scalar, and finally bean
 * introspection. The container and bean writers call stringify again for every element, so nesting
 * follows the object graph. The stringifiers map is the only state and is read on every call, so
 * registrations should come before stringify is used.
 */
package com.seldevia.web.util;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Converts JavaBeans to JavaScript JSON (JavaScript Object Notation) format.
 * </p>
 * <p>
 * The Stringifier uses Java Bean Introspector finds property names and values and
 * native java collections and arrays to render JSON objects.
 * </p>
 */
public class Stringifier {

	private static final String NULL = "null";

	/**
	 * Keyed by exact runtime class, because lookups use obj.getClass(); a registration for an
	 * interface or superclass does not match its subclasses.
	 */
	private Map<Class, IStringifier> stringifiers = new HashMap<Class, IStringifier>();

	/**
	 * Register a custom stringifier for a class that you don't want using the
	 * standard properties from bean getter/setter methods
	 * 
	 * @param klass
	 *            Class to register the stringifier for
	 * @param stringifier
	 *            IStringifier implementation
	 */
	public void registerCustomStringifier(Class klass, IStringifier stringifier) {
		// Registering the same class again replaces the earlier stringifier.
		stringifiers.put(klass, stringifier);
	}

	/**
	 * Converts an object to JSON format.
	 * 
	 * @param obj
	 *            Java object to convert to JSON
	 * @param writer
	 *            Writer stream that the JSON will go to
	 */
	public void stringify(Object obj, Writer writer) throws IOException {
		// Branch order decides the output when a class fits several cases: a custom stringifier
		// beats IStringifiable, and Map is tested before Collection.
		if (obj == null)
			writer.append(NULL);
		else if (hasCustomStringifier(obj)) {
			IStringifier stringifier = getCustomStringifier(obj);
			stringifier.stringify(obj, writer);
		} else if (IStringifiable.class.isAssignableFrom(obj.getClass())) {
			IStringifiable stringifiable = (IStringifiable) obj;
			stringifiable.stringify(writer);
		} else if (Map.class.isAssignableFrom(obj.getClass())) {
			stringifyMap((Map) obj, writer);
		} else if (Collection.class.isAssignableFrom(obj.getClass())) {
			stringifyCollection((Collection) obj, writer);
		} else if (obj.getClass().isArray()) {
			stringifyArray(obj, writer);
		} else if (obj.getClass().getName().startsWith("java.lang")) {
			stringifyBasicType(obj, writer);
		} else
			stringifyBean(obj, writer);
	}

	private boolean hasCustomStringifier(Object obj) {
		return stringifiers.containsKey(obj.getClass());
	}

	private IStringifier getCustomStringifier(Object obj) {
		return stringifiers.get(obj.getClass());
	}

	private void stringifyMap(Map map, Writer writer) throws IOException {
		boolean first = true;
		writer.append('{');
		Set<Map.Entry> entrySet = map.entrySet();
		for (Map.Entry entry : entrySet) {
			// The first flag suppresses the comma before the first pair, so an empty map yields
			// {}.
			if (first)
				first = false;
			else
				writer.append(',');

			// write the name/value parameter
			writer.append(quoteString(entry.getKey().toString()))
					.append(':');
			stringify(entry.getValue(), writer);
		}
		writer.append('}');
	}

	private void stringifyCollection(Collection coll, Writer writer)
			throws IOException {
		boolean first = true;
		writer.append('[');
		for (Object item : coll) {
			if (first)
				first = false;
			else
				writer.append(',');
			stringify(item, writer);
		}
		writer.append(']');
	}

	private void stringifyArray(Object arr, Writer writer) throws IOException {
		boolean first = true;
		writer.append('[');
		for (int i = 0; i < Array.getLength(arr); i++) {
			if (first)
				first = false;
			else
				writer.append(',');
			// Array.get boxes primitive elements, so an int[] of 1 and 2 takes the Number branch
			// and writes [1,2].
			stringify(Array.get(arr, i), writer);
		}
		writer.append(']');
	}

	private void stringifyBasicType(Object obj, Writer writer)
			throws IOException {
		// Numbers and Booleans are written bare; Character and other java.lang values are quoted
		// from toString, so 'a' becomes "a".
		if (obj instanceof Number || obj instanceof Boolean)
			writer.append(obj.toString());
		else if (obj instanceof String)
			writer.append(quoteString((String) obj));
		else
			writer.append(quoteString(obj.toString()));
	}

	private void stringifyBean(Object bean, Writer writer) throws IOException {
		BeanInfo info;
		try {
			// If introspection fails, the bean is written as {} rather than the exception being
			// propagated.
			info = Introspector.getBeanInfo(bean.getClass());
		} catch (IntrospectionException e) {
			writer.append("{}");
			return;
		}

		boolean first = true;
		writer.append('{');

		for (PropertyDescriptor prop : info.getPropertyDescriptors()) {
			// ignore indexed properties, because their getters take arguments
			if (prop instanceof IndexedPropertyDescriptor)
				continue;

			Method getter = prop.getReadMethod();
			// A null read method means a write-only property, which is skipped.
			if (getter == null)
				continue;

			// ignore the class property because it is not a real property
			if (prop.getName().equals("class"))
				continue;

			Object value;
			try {
				// A getter that throws or is inaccessible drops that property; the comma flag
				// changes only after a successful read, so no stray comma appears.
				value = getter.invoke(bean);
			} catch (IllegalAccessException e) {
				// ignore
				continue;
			} catch (InvocationTargetException e) {
				// ignore
				continue;
			}
			if (first)
				first = false;
			else
				writer.append(',');

			// write the name/value parameter
			writer.append('\"').append(prop.getName()).append('\"').append(':');
			stringify(value, writer);
		}
		writer.append('}');
	}

	private String quoteString(String s) {
		// Both null and empty input give the two-character literal "".
		if (s == null || s.length() == 0)
			return "\"\"";
		// Reserves about 10% extra room for escapes, e.g. 22 chars for a 20-char string.
		StringBuilder builder = new StringBuilder(s.length() * 110 / 100);
		char ch;
		builder.append('\"');
		for (int i = 0; i < s.length(); i++) {
			ch = s.charAt(i);
			switch (ch) {
			case '\\':
			case '\"':
				// Backslash and double quote get a leading backslash, so a"b becomes a\"b.
				builder.append('\\').append(ch);
				break;
			case '\b':
				builder.append("\\b");
				break;
			case '\t':
				builder.append("\\t");
				break;
			case '\n':
				builder.append("\\n");
				break;
			case '\f':
				builder.append("\\f");
				break;
			case '\r':
				builder.append("\\r");
				break;
			default:
				// escape control characters as \\uXXXX.
				if (ch < ' '
						|| (ch >= '\u0080' && ch < '\u00a0')
						|| (ch >= '\u2000' && ch < '\u2100')) {
					String hs = Integer.toHexString(ch);
					builder.append("\\u").append("0000".substring(hs.length()))
							.append(hs);
				} else
					builder.append(ch);
			}
		}
		builder.append('\"');
		return builder.toString();
	}
}
