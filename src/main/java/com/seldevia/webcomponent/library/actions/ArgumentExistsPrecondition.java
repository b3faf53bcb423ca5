/*
 * Passes when every argument name listed in the action's configuration is present in the argument
 * list, whatever its value. Configured names that are null or empty are skipped, and a
 * configuration with no argument children passes.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class ArgumentExistsPrecondition implements IActionPrecondition {
	/**
	 * Empty, so the framework demands no fixed parameters; the arguments to check come from
	 * configuration instead.
	 */
	private static final String[] s_requiredArgs = {};

	public String[] getRequiredParams() {
		return (String[]) s_requiredArgs.clone();
	}

	public boolean queryExecute(String strName, IConfigElement config, ArgumentList args, Context context, Component component) {

		// Fails only if a configured argument is missing from the argument list.
		String value;
		for (Iterator it = config.getChildElements("argument");it.hasNext(); ) {
			value = ((IConfigElement) it.next()).getValue();
			// Presence is all that is tested: an argument given as "" still passes, unlike the
			// not-empty variant.
			if (value != null && value.length() > 0 && null == args.get(value))
				return false;
		}
		return true;
	}
}
