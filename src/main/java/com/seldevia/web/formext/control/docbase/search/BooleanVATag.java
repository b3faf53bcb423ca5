/*
 * Offers a TRUE/FALSE drop-down with localized labels and also accepts 1 and 0 as search values,
 * mapping them to TRUE and FALSE.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.control.Option;

public class BooleanVATag extends SearchVADropDownListTag
{
    //~ Methods ==========================================================

    /*-----required methods-----*/

    protected void populateValueDropDownList(SearchDropDownList dlDates)
    {
        Option trueOption = new Option();

        trueOption.setValue("TRUE");
        trueOption.setLabel(SearchControl.getString("MSG_TRUE", dlDates));
        dlDates.addOption(trueOption);

        Option falseOption = new Option();

        falseOption.setValue("FALSE");
        falseOption.setLabel(SearchControl.getString("MSG_FALSE", dlDates));
        dlDates.addOption(falseOption);
    }

    /*-----Override setSearchValue to accept "1"/"0" values as well as
      -----"TRUE"/"FALSE" values (what we actually render)*/

    public void setSearchValue(Object objValue)
    {
        // The comparison uses toString, so an Integer 1 and the string 1 both become TRUE; any
        // other value, TRUE itself included, passes through unchanged.
        if ("1".equals(objValue.toString()))
        {
            super.setSearchValue("TRUE");
        }
        else if ("0".equals(objValue.toString()))
        {
            super.setSearchValue("FALSE");
        }
        else
        {
            super.setSearchValue(objValue);
        }
    }

    public boolean isSearchValueAllowed(Object objValue)
    {
        // 1 and 0 are allowed here without asking the base class, which matches the mapping in
        // setSearchValue.
        if (("1".equals(objValue.toString()) == true) || ("0".equals(objValue.toString()) == true))
        {
            return true;
        }

        return super.isSearchValueAllowed(objValue);
    }
}
