/*
 * Serializable callback that ReturnOperation calls with the closing form and its buffered return
 * values, before onExit fires.
 */
package com.seldevia.web.form;

import java.io.Serializable;
import java.util.Map;

public interface IReturnListener extends Serializable {
    public void onReturn(Form form, Map hashReturnValues);
}
