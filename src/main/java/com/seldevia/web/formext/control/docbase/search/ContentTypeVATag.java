package com.seldevia.web.formext.control.docbase.search;

public class ContentTypeVATag extends ExistingValueVATag
{
    //~ Methods ==========================================================

    /*-----required methods-----*/

    protected void populateValueDropDownList(SearchDropDownList dlDates)
    {
        // Set the search parameters to reflect the existing values for content
        // type
        setSelectFromType("dm_format");
        // These must be set before the superclass runs, because it only fills in defaults for
        // properties that are still null.
        setValueAttributeName("name");
        setDescriptionAttributeName("description");

        // Let existing value search population fill the drop down
        super.populateValueDropDownList(dlDates);
    }
}
