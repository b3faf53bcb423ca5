/*
 * Supplies a fixed permission drop-down of seven options whose values are the strings 1 to 7. The
 * rows are built by the inner PermissionResultSet and handed to the list as a scrollable result
 * set.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.TableResultSet;

public class PermissionVATag extends SearchVADropDownListTag
{
    //~ Methods ==========================================================

    /*-----required methods-----*/

    protected void populateValueDropDownList(SearchDropDownList dlPermissions)
    {
        dlPermissions.setOptionsFromScrollableResultSet(new PermissionResultSet(dlPermissions));
    }

    //~ Inner Classes ====================================================

    private static class PermissionResultSet extends TableResultSet
    {
        /*-----constructors-----*/

        public PermissionResultSet(Control cntrl)
        {
            // Rows are value/label pairs added in ascending order. Labels are localized through
            // SearchControl.getString, using the drop-down list as the lookup control.
            super(new String[] { "value", "label" });

            // The pairing follows the message keys: 1 none, 2 browse, 3 read, 4 relate, 5 version,
            // 6 write, 7 delete.
            String[] arrayPermission = { "1", SearchControl.getString("MSG_PERMISSION_NONE", cntrl) };

            add(arrayPermission);

            arrayPermission = new String[] { "2", SearchControl.getString("MSG_PERMISSION_BROWSE", cntrl) };
            add(arrayPermission);

            arrayPermission = new String[] { "3", SearchControl.getString("MSG_PERMISSION_READ", cntrl) };
            add(arrayPermission);

            arrayPermission = new String[] { "4", SearchControl.getString("MSG_PERMISSION_RELATE", cntrl) };
            add(arrayPermission);

            arrayPermission = new String[] { "5", SearchControl.getString("MSG_PERMISSION_VERSION", cntrl) };
            add(arrayPermission);

            arrayPermission = new String[] { "6", SearchControl.getString("MSG_PERMISSION_WRITE", cntrl) };
            add(arrayPermission);

            arrayPermission = new String[] { "7", SearchControl.getString("MSG_PERMISSION_DELETE", cntrl) };
            add(arrayPermission);
        }

    } //PermissionResultSet
}
