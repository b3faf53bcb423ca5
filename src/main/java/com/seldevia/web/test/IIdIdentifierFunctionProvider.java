/*
 * Converts between an object id and a function declaration string.
 */
package com.seldevia.web.test;

public interface IIdIdentifierFunctionProvider {
	String getObjectId(String functionDeclaration);
	String getFunctionDeclaration(String objectId);
}
