/*
 * Serializable callback that receives an action's name, a success flag and a map of completion
 * arguments.
 */
package com.seldevia.web.formext.action;

import java.io.Serializable;
import java.util.Map;

public interface IActionCompleteListener
    extends Serializable
{

    public abstract void onComplete(String strAction, boolean bSuccess, Map completionArgs);
}
