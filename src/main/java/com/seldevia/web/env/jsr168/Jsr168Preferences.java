/*
 * Implements the preference store interface on top of the current environment's preference
 * contract. Each read walks the contract's scopes in the order getPreferenceScopes returns them
 * and stops at the first non-null value. Writes always target USER scope and go through the
 * environment only when it is a Jsr168Environment; otherwise nothing is written. Failures are
 * traced rather than thrown to the caller.
 */
package com.seldevia.web.env.jsr168;

import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.config.IPreferenceStore;

import java.util.ArrayList;

public class Jsr168Preferences implements IPreferenceStore {

	/**
	 * Returns null when the contract is null or no scope yields a value. With Jsr168Environment
	 * the PORTLET pass already falls back to the resource bundle, so USER scope is reached only
	 * when neither portlet preferences nor the bundle hold the key, or the stored value is an
	 * empty string.
	 */
	public String readString(String sKey) {
		String sDesiredPref = null;
		
        IPreference prefContract = ((AbstractEnvironment) EnvironmentService
            .getEnvironment()).getPreferenceContract();
        if (prefContract != null) {
            ArrayList preferenceScopes = prefContract.getPreferenceScopes();
            int scopeCount = preferenceScopes.size();
            
            // Iterate the supported preference scopes, until a non-null preference
            // value was retrieved
            for (int i=0; sDesiredPref == null && i < scopeCount; i++) {
                EnvironmentConfigScope preferenceScope =
                    (EnvironmentConfigScope) preferenceScopes.get(i);
               
                // Look for preference
                try {
                    sDesiredPref = prefContract.lookupString(sKey, preferenceScope);
                }
                catch (EnvironmentPreferenceException epx) {
                    sDesiredPref = null;
                }
                if (Trace.HOOK && sDesiredPref != null)
                    Trace.println("Jsr168Preferences: Located preference within scope "
                                  + preferenceScope);
            }
        }
        
        if (Trace.HOOK)
            Trace.println("Jsr168Preferences: " + sKey + " = '" + sDesiredPref + "'");
            
        return sDesiredPref;
	}

	/**
	 * Same scope walk as readString. With Jsr168Environment, a missing or empty value moves on to
	 * the next scope, while any other text, even "yes", yields a non-null false and ends the walk.
	 */
	public Boolean readBoolean(String sKey) {
		Boolean bDesiredPref = null;

        IPreference prefContract = ((AbstractEnvironment) EnvironmentService
            .getEnvironment()).getPreferenceContract();
        if (prefContract != null) {
            ArrayList preferenceScopes = prefContract.getPreferenceScopes();
            int scopeCount = preferenceScopes.size();
            
            // Iterate the supported preference scopes, until a non-null preference
            // value was retrieved
            for (int i=0; bDesiredPref == null && i < scopeCount; i++) {
                EnvironmentConfigScope preferenceScope =
                    (EnvironmentConfigScope) preferenceScopes.get(i);
               
                // Look for preference
                try {
                    bDesiredPref = prefContract.lookupBoolean(sKey, preferenceScope);
                }
                catch (EnvironmentPreferenceException epx) {
                    bDesiredPref = null;
                }
                if (Trace.HOOK && bDesiredPref != null)
                    Trace.println("Jsr168Preferences: Located preference within scope "
                                  + preferenceScope);
            }
        }
        
        if (Trace.HOOK)
            Trace.println("Jsr168Preferences: " + sKey + " = '" + bDesiredPref + "'");
            
        return bDesiredPref;
        
	}

	/**
	 * Same scope walk. With Jsr168Environment, unparseable text yields 0 instead of null, so the
	 * walk stops at that scope.
	 */
	public Integer readInteger(String sKey) {
		Integer nDesiredPref = null;

        IPreference prefContract = ((AbstractEnvironment) EnvironmentService
            .getEnvironment()).getPreferenceContract();
        if (prefContract != null) {
            ArrayList preferenceScopes = prefContract.getPreferenceScopes();
            int scopeCount = preferenceScopes.size();
            
            // Iterate the supported preference scopes, until a non-null preference
            // value was retrieved
            for (int i=0; nDesiredPref == null && i < scopeCount; i++) {
                EnvironmentConfigScope preferenceScope =
                    (EnvironmentConfigScope) preferenceScopes.get(i);
               
                // Look for preference
                try {
                    nDesiredPref = prefContract.lookupInteger(sKey, preferenceScope);
                }
                catch (EnvironmentPreferenceException epx) {
                    nDesiredPref = null;
                }
                if (Trace.HOOK && nDesiredPref != null)
                    Trace.println("Jsr168Preferences: Located preference within scope "
                                  + preferenceScope);
            }
        }
        
        if (Trace.HOOK)
            Trace.println("Jsr168Preferences: " + sKey + " = '" + nDesiredPref + "'");
            
        return nDesiredPref;
	}

	/**
	 * Writes in USER scope, so with Jsr168Environment the value lands in the repository store only
	 * when that store is enabled. The "wrote" trace prints whenever HOOK tracing is on, whether or
	 * not a write took place.
	 */
	public void writeString(String sKey, String value){
		AbstractEnvironment env = (AbstractEnvironment) EnvironmentService.getEnvironment();
		
    	try {
		    if (env instanceof Jsr168Environment && env instanceof IPreference) {  
		  		    ((IPreference )env).writeString(sKey,value,EnvironmentConfigScope.USER );
		    }
            if (Trace.HOOK) {
                Trace.println("Jsr168Preferences: wrote " + sKey + " = '" + value + "'");
            }
        } catch (EnvironmentPreferenceException epx ) {
            Trace.println("Jsr168Preferences: writeString threw exception writing " + sKey + " with value " + value);
        }

	}

	/**
	 * Passes the Boolean through; with Jsr168Environment a null value is stored as the text
	 * "null".
	 */
	public void writeBoolean(String sKey, Boolean value){
		AbstractEnvironment env = (AbstractEnvironment) EnvironmentService.getEnvironment();
		
    	try {
		    if (env instanceof Jsr168Environment && env instanceof IPreference) {  
		  		    ((IPreference )env).writeBoolean(sKey,value,EnvironmentConfigScope.USER );
		    }
            if (Trace.HOOK) {
                Trace.println("Jsr168Preferences: wrote " + sKey + " = '" + value + "'");
            }
        } catch (EnvironmentPreferenceException epx ) {
            Trace.println("Jsr168Preferences: writeBoolean threw exception writing " + sKey + " with value " + value);
        }
	}

	/**
	 * Passes the Integer through; with Jsr168Environment a null value is stored as the text
	 * "null", which readInteger later reports as 0.
	 */
	public void writeInteger(String sKey, Integer value) {
		AbstractEnvironment env = (AbstractEnvironment) EnvironmentService.getEnvironment();
		
    	try {
		    if (env instanceof Jsr168Environment && env instanceof IPreference) {  
		  		    ((IPreference )env).writeInteger(sKey,value,EnvironmentConfigScope.USER );
		    }
            if (Trace.HOOK) {
                Trace.println("Jsr168Preferences: wrote " + sKey + " = '" + value + "'");
            }
        } catch (EnvironmentPreferenceException epx ) {
            Trace.println("Jsr168Preferences: writeInteger threw exception writing " + sKey + " with value " + value);
        }
	}

}
