/*
 * The widget library of non-embedded XForms forms (XFormsTag includes it with the locale as djConfig).
 * Its widgets are drawn only by the date-time and slider controls (XFormsDateTimeTag, XFormsSliderControlTag),
 * which are mapped to no XForms element (webcomponent/config/xforms/xformselementmappings.xml): no page
 * calls it, so it holds nothing.
 */
