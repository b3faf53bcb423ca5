/*
 * Static passthrough: getTypes hands both arguments unchanged to TypeUtil.getTypes and returns its
 * ScrollableResultSet, letting any DfException propagate.
 */
package com.seldevia.webcomponent.util;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.docbase.TypeUtil;

public class Types {
	public static ScrollableResultSet getTypes(String _categoryID, String _containedTypeName) throws DfException {
		return TypeUtil.getTypes(_categoryID, _containedTypeName);
	}
}
