/*
 * Passes only when each non-blank argument name in the configuration maps to a non-empty value in
 * the argument list. Configured names that are null or empty are skipped, so no argument children
 * means true.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

// Fails if a configured argument is missing or empty.
public class ArgumentNotEmptyPrecondition implements IActionPrecondition {
	private static final String[] s_requiredArgs = {};

	public String[] getRequiredParams() {
		return (String[]) s_requiredArgs.clone();
	}

	public boolean queryExecute(String strName, IConfigElement config, ArgumentList args, Context context, Component component) {
		Iterator it = config.getChildElements("argument");
		while (it.hasNext()) {
			String value = ((IConfigElement) it.next()).getValue();
			if (value != null && value.length() > 0) {
				// The configured name is swapped for its looked-up value, so both a missing
				// argument and one given as "" return false on the first such name.
				value = args.get(value);
				if (value == null || value.length() == 0)
					return false;
			}
		}
		return true;
	}
}
