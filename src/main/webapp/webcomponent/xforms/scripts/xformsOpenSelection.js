/*
 * Open selections of XForms lists (a choice whose value is typed in a field of its own): the select
 * controls that write XFormsOpenSelection.toggleOpenSelectionTextFieldState (drop-down list, list box,
 * radio and check box groups) are mapped to no XForms element (webcomponent/config/xforms/
 * xformselementmappings.xml), so no page calls this script; XFormsTag includes it with every form.
 */
