package com.seldevia.web.failover;

import java.io.ByteArrayOutputStream;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObjectSizeAnalyzer {

	/**
	 * Objects already examined, compared by equals, so shared members are measured only once.
	 */
	private ArrayList     visited     = new ArrayList();
	/**
	 * Keyed by dotted path; a second member found under the same path replaces the first.
	 */
	private Map           toBeVisited = new HashMap();

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Size in bytes of the serialized form, or 0 when writing fails.
	 */
	private int getObjectSize(Object object){
		long recordSize = 0;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream    so = new ObjectOutputStream(bo);
			so.writeObject(object);
			so.close();
			bo.close();
			// size of the serialized form in bytes
			recordSize = bo.toByteArray().length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int) recordSize;
	}

	/**
	 * Walks members larger than 1000 serialized bytes, taking queued paths one at a time, and
	 * prints the last path handled or the path carried by an exception.
	 */
	public void printObjectSizes(Object object){  
		
		String currentName = null;
		toBeVisited.put("", object);
		try{
			while (toBeVisited.size()>0){
				currentName = (String)toBeVisited.keySet().iterator().next();
				
				findTheBiggestMember(toBeVisited.get(currentName),currentName);		
				toBeVisited.remove(currentName);
			}
			System.out.println(currentName);
		}catch (Exception e){
			System.out.println(currentName);
		}
	}

	private void findTheBiggestMember(Object o, String name) throws Exception{

		// process only if the class is Serializable
		if (o == null)
			return;	
		if(o!=null && !(o instanceof Serializable)){
			return;
		}

		//if already visited leave, prevent unnecessary digging
		if (visited.contains(o))
			return;

		visited.add(o);		

		// Objects under 1000 serialized bytes are not looked into.
		if (getObjectSize(o)<1000){
			return;
		}	

		Class cl = o.getClass();
		if (cl.isArray()) {
			checkArrayElements(o,name);
		} else if (isCollection(o)) {
			checkForCollectionObjects(o,name);
		}  else {
			checkMembers(cl, name, o);
		}

	}

	private void checkMembers(Class cl, String name, Object o) throws Exception {
		Object isSerializableObj;
		int noMemberHasSize = 0;
		// Only classes outside the java and org packages are walked; the loop stops at the first
		// library superclass.
		while(!(cl.getName().startsWith("java") || cl.getName().startsWith("org"))){
			Field[] fields = cl.getDeclaredFields();

			AccessibleObject.setAccessible(fields, true);
			for (int i = 0; i < fields.length; i++){
				Field field = fields[i];
				if (Modifier.isStatic(field.getModifiers())
						|| Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				Class type = field.getType();
				if (!type.isPrimitive()) {
					try {
						isSerializableObj = field.get(o);

						// queue large, not yet visited members for later processing
						if (!visited.contains(isSerializableObj)){
							if (isSerializableObj!=null && getObjectSize(isSerializableObj)>1000){
								noMemberHasSize++;
								String newObjectName = name + "." + field.getName();
								//                          if the class belongs java package then throw exception with addding this prefix
								if((cl.getName().startsWith("java") || cl.getName().startsWith("org"))){
									throw new Exception(newObjectName);
								}

								toBeVisited.put(newObjectName, isSerializableObj);
							}
						}

					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
				}
			}
			//go to super class and repeat
			cl=cl.getSuperclass();
			if(cl==null){
				break;
			}
		}
	}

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
	 * the findTheBiggestMember(Object o, String name)
	 * @param arrayObject Object of type Array
	 **/
	private void checkArrayElements(Object arrayObject, String name) throws Exception{
		for (int arrayCounter = 0; arrayCounter < Array
		.getLength(arrayObject); arrayCounter++) {

			Object newObjObj = Array.get(arrayObject, arrayCounter);	
			// Array elements keep the array's name, unlike collection elements, which get an
			// index.
			findTheBiggestMember(newObjObj,name);
		}
	}

	/**
	 * Reviews every element of the given arrayObject element by element calling for each one
	 * the findTheBiggestMember(Object o, String name) with the element index appended to the name.
	 * @param arrayObject Object of type collection
	 **/
	private void checkForCollectionObjects(Object arrayObject, String name) throws Exception{
		Iterator it = null;
		if (arrayObject instanceof Collection) {
			it = ((Collection) arrayObject).iterator();
		} else if (arrayObject instanceof Map) {
			List values = new ArrayList();
			values.addAll(((Map) arrayObject).values());
			values.addAll(((Map) arrayObject).keySet());
			it = values.iterator();
		} else if (arrayObject instanceof Enumeration) {
			it = Collections.list((Enumeration) arrayObject).iterator();
		}
		int index = 0;
		if (it != null) {
			while (it.hasNext()) {
				Object element = it.next();
				findTheBiggestMember(element, name +"["+(index++)+"]");	
			}
		}
	}
}
