/*
 * Configures a DDValueMappingFormatter: the tag's own datafield names the attribute to map. The
 * current row's r_object_type and r_object_id columns supply the type and object id.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public class DDValueMappingFormatterTag extends ValueFormatterTag {
    protected Class getControlClass() {
        return DDValueMappingFormatter.class;
    }

    protected void  setControlProperties(Control control) {
        super.setControlProperties(control);
        DDValueMappingFormatter formatter = (DDValueMappingFormatter)control;

        formatter.setDataField(getDatafield());
        formatter.setType(resolveDatafield("r_object_type"));
        formatter.setObjectId(resolveDatafield("r_object_id"));
    }
}
