/*
 * Tag whose control is a DataTableRowAttributeList instead of the inherited list control.
 */
package com.seldevia.web.formext.control.docbase;

public class DataTableRowAttributeListTag extends DocbaseAttributeListTag {

	protected Class getControlClass() {

		return DataTableRowAttributeList.class;
	}
}
