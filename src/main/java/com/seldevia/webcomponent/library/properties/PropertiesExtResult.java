/*
 * Shows a property sheet for a search result entry rather than a loaded repository object: the
 * header is filled from the entry carried in the component arguments, with the type fixed to
 * dm_document, before the base initialisation runs. The title text for MSG_TITLE appends the
 * contained component's own title.
 */
package com.seldevia.webcomponent.library.properties;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.webcomponent.library.search.SearchInfo;

public class PropertiesExtResult extends PropertySheetContainer
{
	public PropertiesExtResult()
	{
	}

	public void onInit(ArgumentList arglist)
	{
		DocbaseIcon objIcon = (DocbaseIcon) getControl("icon",
				DocbaseIcon.class);
		Label objectNameLabel = (Label) getControl("object_name", Label.class);
		objectNameLabel.setLabel("");

		String typeName = "dm_document";
		
        objIcon.setType(typeName);
        
        IDfResultEntry resultEntry = SearchInfo.getEntryFromComponentArgs(arglist);
		
		Label typeLabel = (Label) getControl("r_object_type", Label.class);
        typeLabel.setLabel(typeName);
				
				String objectName = "";
				// The name label stays empty when the result entry has no object_name attribute.
				if (resultEntry.hasAttr("object_name"))
				{
					objectName = (String)resultEntry.getString("object_name");
				}

				objectNameLabel.setLabel(objectName);

        super.onInit(arglist);       
		
	}

	public String getString(String str)
	{
		String sResult = super.getString(str);
		if (str.equals("MSG_TITLE"))
		{
			Component component = getContainedComponent();

			if (component != null)
			{
				StringBuffer title = new StringBuffer(128);
				title.append(sResult).append(": ").append(
				component.getString(str));
				sResult = title.toString();
			}
		}

		return sResult;
	}
}
