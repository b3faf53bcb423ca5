package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.control.richtext.RichTextEditorTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 *
 * Renders a RichTextDocbaseAttributeValue.
 *
 *
 * @see com.seldevia.web.formext.control.docbase.RichTextDocbaseAttributeValue
 */
public class RichTextDocbaseAttributeValueTag extends DocbaseAttributeValueTag
{

	/**
  * @return com.seldevia.web.formext.control.docbase.RichTextDocbaseAttributeValue
  *
  */
	protected Class getControlClass()
	{
		return com.seldevia.web.formext.control.docbase.RichTextDocbaseAttributeValue.class;
	}

	protected String getRichText()
	{
		// Null rich text becomes an empty string, so the editor is never given a null value.
		RichTextDocbaseAttributeValue rtaValue = (RichTextDocbaseAttributeValue) getControl();
		String sValue = rtaValue.getRichTextValue();
		if (sValue == null)
			sValue = "";

		return sValue;
	}

	/**
  * Returns the value of the input field.
  *
  * @return String
  *
  */
	protected String getValueFromDocbaseObject()
	{
		return getRichText();
	}

	protected void renderSingleAttribute(String name, String value, boolean readOnly, boolean overRidden, JspWriter out)
	{
		// The name, readOnly, overRidden and out arguments are ignored; the nested editor tag
		// writes through its own page context.
		renderRichTextEditor(value);
	}


 /**
  * Set dynamic attributes
  *
  */

	private void SetDynamicAttributes(RichTextEditorTag tag)
	{
		// The config lookups go through the owning DocbaseObject control, found on the form by the
		// object name this value control refers to.
		DocbaseAttributeValue parent = (DocbaseAttributeValue) getControl();
		DocbaseObject objParent = (DocbaseObject) getForm().getControl(parent.getObject());
		IConfigElement attr = objParent.getConfigForAttribute(parent.getAttribute(), "showfonts");
		if (attr != null)
		{
			// Each editor option is set only when the config has that element; an absent element
			// leaves the editor tag's own setting in place.
			tag.setHasFonts(attr.getValue());
		}
		attr = objParent.getConfigForAttribute(parent.getAttribute(), "showcharformatting");
		if (attr != null)
		{
			tag.setHasCharFormatting(attr.getValue());
		}
		attr =  objParent.getConfigForAttribute(parent.getAttribute(), "showsparaformatting");
		if (attr != null)
		{
			tag.setHasParaFormatting(attr.getValue());
		}
		attr = objParent.getConfigForAttribute(parent.getAttribute(), "showclipboard");
		if (attr != null)
		{
			tag.setHasClipboard(attr.getValue());
		}
		attr = objParent.getConfigForAttribute(parent.getAttribute(), "showimages");
		if (attr != null)
		{
			tag.setHasImages(attr.getValue());
		}
		attr = objParent.getConfigForAttribute(parent.getAttribute(), "showspellchecker");
		if (attr != null)
		{
			tag.setHasSpellcheck(attr.getValue());
		}
		attr = objParent.getConfigForAttribute(parent.getAttribute(), "showlinks");
		if (attr != null)
		{
			tag.setHasLinks(attr.getValue());
		}
	}

 /**
  * Render the rich text editor control with the specified value.
  *
  *
  * @param sValue java.lang.String
  *
  * @see com.seldevia.web.formext.control.richtext.RichTextEditor
  * @see com.seldevia.web.formext.control.docbase.RichTextDocbaseAttributeValue
  */
	private void renderRichTextEditor(String sValue)
	{
		RichTextDocbaseAttributeValue parent = (RichTextDocbaseAttributeValue) getControl();

		String cssClass = parent.getCssClass();
		String cssStyle = parent.getCssStyle();

		RichTextEditorTag tag = new RichTextEditorTag();
		tag.setPageContext(pageContext);
		tag.setParent(this);

		// specify the input field name
		tag.setName(parent.getElementName("value"));

		// specify the input field Id
		tag.setId(getId());

		// specify the tooltip
		tag.setTooltip(parent.getToolTip());

		// check if source contains formatting tags
		boolean hasFormattingTags = false;

		// check for plain text editor
		if (RichTextEditor.usePlainTextEditor())
		{
			// In plain text mode, a value with formatting tags stays rich and is shown read-only,
			// so editing it as plain text cannot drop its markup.
			hasFormattingTags = parent.hasFormattingTag();
			if (!hasFormattingTags)
			{
				// no formatting tags, so use the plain text value
				sValue = parent.getPlainTextValue();
			}
			else
			{
				// formatting tags so make readonly
				parent.setReadonly(true);
			}
		}
		// This is set after the plain text switch, so the editor gets whichever value was chosen
		// above.
		tag.setValue(sValue);

		// This check follows the plain text branch, which may have just made the control
		// read-only.
		if (parent.isReadonly() || hasFormattingTags)
		{
			tag.setReadOnly("true");
		}

		// specify the css class
		if (cssClass != null)
		{
			tag.setCssclass(cssClass);
		}

		// specify the style
		if (cssStyle != null)
		{
			tag.setStyle(cssStyle);
		}

		// get the options from config
		SetDynamicAttributes(tag);
	// pass to control
		((RichTextEditor) tag.getControl()).setHasFormattingTag(hasFormattingTags);

		try
		{
			// The tag is driven by hand instead of by the JSP container, so the checked
			// JspTagException is wrapped as unchecked.
			tag.doStartTag();
			tag.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	protected String getDefaultSingleValue()
	{
		return "";
	}
}
