/*
 * Fills an empty label with a semicolon-separated list of addresses read from a message archive
 * object. setControlProperties reads the object id and the FromToCC choice from the event
 * arguments, loads the object through the form's session and, if its type is or derives from
 * dm_message_archive, picks the From, To or CC list. buildAddressString joins the entries, and
 * parseRoute turns each route into display text, using findNextQuote to locate unescaped quotes.
 * Any exception leaves the label as the superclass set it.
 */
package com.seldevia.web.form.messagearchive;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.services.message.IRouteData;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.formext.component.Component;

/**
 * Tag handler that fills a label with the From, To or CC addresses of a
 * message archive object.
 * 
 * 
 */
public class MessageAddressFormatterTag extends LabelTag
{
	@Override
	public void setControlProperties(Control controlIn)
	{
		super.setControlProperties(controlIn);

		try
		{
			Label control = (Label) controlIn;

			String strLabel = control.getLabel();
			// Only an empty label is filled, so a label given explicitly on the tag is kept.
			if (strLabel == null || strLabel.length() == 0)
			{
				String strId = getEventArgs().get("objectId");
				String strToCCFrom = getEventArgs().get("FromToCC");
				// Without an object id there is nothing to load, and the label stays empty.
				if (strId == null || strId.length() <= 0)
				{
					return;
				}

				DfId idObject = new DfId(strId);
				IDfPersistentObject dfMessage = ((Component) getForm()).getDfSession().getObject(idObject);
				if (dfMessage == null)
				{
					return;
				}

				IDfType type = dfMessage.getType();
				if (type.getName().compareToIgnoreCase("dm_message_archive") == 0 || type.isSubTypeOf("dm_message_archive"))
				{
					IMessageArchive archiveObject = (IMessageArchive) dfMessage;
					IMessageArchiveData dataObject = archiveObject.getMessageData();
					IDfList addressList = dataObject.getFromAddresses();
					// From is the default; "To" or "CC" in any case switches the list, and any
					// other value keeps From.
					if (strToCCFrom != null && strToCCFrom.equalsIgnoreCase("To"))
					{
						addressList = dataObject.getToAddresses();
					}
					else if (strToCCFrom != null && strToCCFrom.equalsIgnoreCase("CC"))
					{
						addressList = dataObject.getCcAddresses();
					}
					control.setLabel(buildAddressString(addressList));
				}
			}
		}
		catch (Exception e)
		{
			// do nothing...
		}
	}

	private String buildAddressString(IDfList addressList) throws DfException
	{
		String strAddressString = "";
		if (addressList == null)
		{
			return strAddressString;
		}

		int nCount = addressList.getCount();

		for (int i = 0; i < nCount; i++)
		{
			// The separator goes before every entry but the first, so three addresses give "a; b;
			// c".
			if (i > 0)
			{
				strAddressString += "; ";
			}

			IRouteData routeData = (IRouteData) addressList.get(i);
			strAddressString += parseRoute(routeData);
		}
		return strAddressString;
	}

	private String parseRoute(IRouteData routeData)
	{
		return parseRoute(routeData.getMessageAddress());
	}

	private String parseRoute(String strRoute)
	{
		String strFinal = strRoute;
		if (strRoute.substring(0, 5).compareToIgnoreCase("SMTP:") == 0)
		{
			strFinal = strRoute.substring(6, strRoute.length());
			strFinal += "\"";
		}
		else
		{
			// The text between the first two unescaped quotes is taken: "\"A B\" <a@b>" finds
			// quotes at 0 and 4 and gives "A B". A missing closing quote takes the rest of the
			// string, and a route with no quote is returned unchanged.
			int nIndex1 = findNextQuote(strRoute, 0);
			if (nIndex1 != -1)
			{
				int nIndex2 = findNextQuote(strRoute, nIndex1 + 1);
				if (nIndex2 == -1)
					nIndex2 = strRoute.length();
				strFinal = strRoute.substring(nIndex1 + 1, nIndex2);
			}
		}
		return strFinal;
	}

	private int findNextQuote(String strRoute, int nStart)
	{
		boolean bFound = true;
		int nIndex = -1;
		while (bFound)
		{
			nIndex = strRoute.indexOf("\"", nStart);
			// A quote at index 0 to 2 is returned without checking for a backslash. A later quote
			// with a backslash before it is skipped, and the search resumes after it. A result of
			// -1 also ends the loop.
			if (nIndex > 2)
			{
				// make sure not escaped
				if (strRoute.charAt(nIndex - 1) != '\\')
				{
					bFound = false;
				}
				else
					nStart = nIndex + 1;
			}
			else
			{
				bFound = false;
			}
		}
		return nIndex;
	}
}
