/*
 * Enables an action by the repository's server version. It reads the "version" child of the
 * action's configuration and returns the opposite of what ServerUtil.compareDocbaseVersion reports
 * for that version.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ServerUtil;

public class BelowDocbaseVersionPrecondition implements IActionPrecondition
{

		public BelowDocbaseVersionPrecondition()
		{
		}

		public String[] getRequiredParams()
		{
				return ((new String[] {
				}));
		}

		public boolean queryExecute(String param, IConfigElement params, ArgumentList args, Context context, Component caller)
		{
				String version = params.getChildValue("version");
				// If the child is absent, the null version is passed through unchanged and its
				// handling is left to ServerUtil.
				boolean docbaseGreaterOrEqual = ServerUtil.compareDocbaseVersion(version);
				return !docbaseGreaterOrEqual;
		}
}
