/*
 * Defines a table element subtype that adds no fields or behavior.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.control.TableElement;

public class NoDataRow extends TableElement
{

    /**
     * Only runs TableElement's no-argument constructor.
     */
    public NoDataRow()
    {
    }
}
