/*
 * Fills a drop-down with the object types that the repository search's metadata manager reports as
 * available for its object type. Each option is labelled with the type's label and name, and the
 * list is sorted once all options are added.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Option;

public class ObjectTypeVATag extends SearchVADropDownListTag
{
    //~ Methods ==========================================================

    /*-----required methods-----*/

    protected void populateValueDropDownList(SearchDropDownList dlTypes)
    {
        try
        {
            // The list is made mutable and emptied first, so each population replaces earlier
            // options instead of appending to them.
            dlTypes.setMutable(true);
            dlTypes.clearOptions();

            // list the types available for the search object type, labelled
            // with their label and name
            RepositorySearch rs = getSearchAttribute().getRepositorySearch();
            IDfEnumeration idfEnum = rs.getSearchMetadataMgr().getAvailableTypes(rs.getObjectType());

            while (idfEnum.hasMoreElements())
            {
                IDfSearchTypeAssistant typeAssistant = (IDfSearchTypeAssistant) idfEnum.nextElement();
                Option option = new Option();
                option.setValue(typeAssistant.getTypeName());
                // Example: label Document and name dm_document give the label Document
                // (dm_document), while the value stays the bare type name.
                option.setLabel(typeAssistant.getTypeLabel() + " (" + typeAssistant.getTypeName() + ")");
                dlTypes.addOption(option);
            }

            dlTypes.sortAsStrings();
        }
        catch (DfException dfex)
        {
            // Repository errors from listing the types are rethrown unchecked.
            throw new WrapperRuntimeException(dfex);
        }
    }
}
