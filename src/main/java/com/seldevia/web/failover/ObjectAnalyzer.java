package com.seldevia.web.failover;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Walks an object graph by reflection and collects dotted field paths of values that are not
 * Serializable. Keeps state between calls, so one instance serves one analysis.
 */
public class ObjectAnalyzer {

	/**
	 * Uses equals through List.contains, so equal but distinct objects are visited once; lookups
	 * are linear in the number visited.
	 */
	private List visited = new ArrayList();
	private List<String> m_nonSerializableObjectNames = new ArrayList<String>();

	public ObjectAnalyzer() {
		super();
	}

	/**
	 * This method used to get the firsts non Serializable Object field name found.
	 * @param o Given object started.
	 * @return First non Serializable Object field name found. 
	 **/
	public String getNonSerializableFieldName(Object o) {
		getNonSerializableFieldNames(o,"");
		if (m_nonSerializableObjectNames.size() > 0){
			return m_nonSerializableObjectNames.get(0);
		}
			return null;
		}

	/**
	 * Return a list of non serializable objects 
	 * @param o Given object started.
	 * @return non Serializable Object field names found. 
	 **/
	public List<String> getNonSerializableFieldNames(Object o) {
		getNonSerializableFieldNames(o,"");
		return m_nonSerializableObjectNames;
	}

	/**
	 * Recursive method that will traverse the Object bring included his fields,
	 * controling every time if this is serializable or not and the process the 
	 * fields if they are Objects. Names of non serializable objects are collected.
	 * @param o Given Object started.
	 **/
	private void getNonSerializableFieldNames(Object o, String name) { 

		Object isSerializableObj = null;
		if (o == null)
			return; 

		Class cl = o.getClass();

		// Strings are always serializable and have no fields worth walking.
		if (cl.getName().equals("java.lang.String"))
			return;

		//if already visited leave, prevent unnecessary digging
		if (visited.contains(o))
			return;

		visited.add(o);

		// Externalizable objects control their own form, so their fields are not checked.
		if(o instanceof Externalizable) {
			return;
		}

		if (!(o instanceof Serializable)) {
			m_nonSerializableObjectNames.add(name);
			return;
		}
		else {
			if (cl.isArray()) {
				checkArrayElements(o,name);
			} else if (isCollection(o)) {
				checkForCollectionObjects(o,name);
			} else {

				// Library classes are tried by a real write; on success the walk stops, on failure
				// the exception message is recorded and the fields are still walked.
				if((cl.getName().startsWith("java") || cl.getName().startsWith("org"))) {
					try {
						ObjectOutputStream out = new ObjectOutputStream(
								new ByteArrayOutputStream());

						out.writeObject(o);
						return;
					} catch (IOException ex) {
						m_nonSerializableObjectNames.add(ex.getMessage());
					}
				}
			}
			// Walks the declared fields of the class and every superclass, skipping static and
			// transient ones since those are not serialized.
			do{
				Field[] fields = cl.getDeclaredFields();

				AccessibleObject.setAccessible(fields, true);
				for (Field field : fields){
					if (Modifier.isStatic(field.getModifiers())
							|| Modifier.isTransient(field.getModifiers())) {
						continue;
					}
					Class type = field.getType();
					if (!type.isPrimitive()) {
						try {
							isSerializableObj = field.get(o);
							getNonSerializableFieldNames(isSerializableObj, name + "." + field.getName());
						} catch (IllegalArgumentException e) {
						} catch (IllegalAccessException e) {
						}
					}
				}
				cl=cl.getSuperclass();
			}while (cl!=null);

		}
	}

	/**
	 * Determines whether the Object analyzed is a collection.
	 * @param arrayObject Object analyzed to determine if is a collection.
	 * @return boolean whether the object is collection. 
	 */
	private boolean isCollection(Object arrayObject) {
		boolean isCollection = false;
		if (arrayObject instanceof Map || arrayObject instanceof Collection
				|| arrayObject instanceof Enumeration) {
			isCollection = true;
		}
		return isCollection;
	}

	/**
	 * Reviews every element of the given array element by element calling for each one
	 * the getNonSerializableFieldNames(Object obj, String name)
	 * @param arrayObject Object of type Array
	 **/
	private void checkArrayElements(Object arrayObject, String name) {
		for (int arrayCounter = 0; arrayCounter < Array
		.getLength(arrayObject); arrayCounter++) {
			Object serializableObj = Array.get(arrayObject, arrayCounter);

			// Elements keep the name of the array, so findings point at the array field, not at an
			// index.
			getNonSerializableFieldNames(serializableObj,name);
		}
	}

	/**
	 * Reviews every element of the given arrayObject element by element calling for each one
	 * the getNonSerializableFieldNames(Object obj, String name) to check if is a serializable one.
	 * @param arrayObject Object of type collection
	 **/
	private void checkForCollectionObjects(Object arrayObject, String name) {
		Iterator it = null;
		if (arrayObject instanceof Collection) {
			it = ((Collection) arrayObject).iterator();
		} else if (arrayObject instanceof Map) {
			// Both values and keys of a map are checked.
			List values = new ArrayList();
			values.addAll(((Map) arrayObject).values());
			values.addAll(((Map) arrayObject).keySet());
			it = values.iterator();
		} else if (arrayObject instanceof Enumeration) {
			it = Collections.list((Enumeration) arrayObject).iterator();
		}

		if (it != null) {
			while (it.hasNext()) {
				Object element = it.next();
				getNonSerializableFieldNames(element,name);
			}
		}
	}
}
