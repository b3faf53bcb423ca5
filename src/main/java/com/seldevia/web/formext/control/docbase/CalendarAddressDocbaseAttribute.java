package com.seldevia.web.formext.control.docbase;

/**
 * Renders the calendar address of the specified calendar object.
 */
public class CalendarAddressDocbaseAttribute extends DocbaseAttribute
{
	public CalendarAddressDocbaseAttribute()
	{
		//Any attribute is not really accessed by this tag, so isAttributeExists
		// always returns true, see method definition.
		setIsHidden(false);
		setReadonly(true);
		//no need to validate
		setRequired(false);
	}

	@Override
	public boolean isAttributeExists()
	{
		// No stored attribute backs this control, so it always reports the attribute as existing.
		return true;
	}

	@Override
	public boolean isReadonly()
	{
		// Always read-only, whatever setReadonly was given.
		return true;
	}
}
