/*
 * Renders a SearchSizeAttribute: first the logical control, then the size-range drop-down as an
 * internal child when it is visible. Calling getSizeRangeDropDown here also creates the drop-down
 * on first render.
 */
package com.seldevia.web.formext.control.docbase.search;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class SearchSizeAttributeTag extends SearchAttributeTag
{
	public SearchSizeAttributeTag()
	{
	}

	protected Class getControlClass()
	{
		return com.seldevia.web.formext.control.docbase.search.SearchSizeAttribute.class;
	}

	protected void doRender(JspWriter out)
	throws IOException
	{
	    SearchSizeAttribute control = (SearchSizeAttribute)getControl();
		renderLogicalControl(out);
		SearchDropDownList sizeRange = control.getSizeRangeDropDown();
		if(sizeRange.isVisible())
			renderInternalChildControl(sizeRange, com.seldevia.web.formext.control.docbase.search.SearchDropDownListTag.class);
	}
}
