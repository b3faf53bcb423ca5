/*
 * The application's widgets on top of dojo.js (dctmDojo.dctmSlider, XFormsSliderControlTag), included
 * by XFormsTag with every non-embedded form. The slider control is mapped to no XForms element
 * (webcomponent/config/xforms/xformselementmappings.xml): no page calls it, so it holds nothing.
 */
