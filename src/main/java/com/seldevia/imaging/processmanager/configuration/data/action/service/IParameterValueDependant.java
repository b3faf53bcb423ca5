/*
 * Declares the dependant-state members that the DQL list selection method mixes in next to its
 * list contract.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface IParameterValueDependant {

	void setIsDependant(boolean isDependant);
	boolean isDependant();
	void updateDependant(String fromValue, String toValue);
	Object clone() throws CloneNotSupportedException;

}
