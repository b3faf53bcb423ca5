/*
 * Picks the locator for a repeating user attribute and launches it with multi-select on. If the
 * objectId argument names a governed object and a roomlocator config element exists, that locator
 * is used and the object's room id is added to the arguments. Otherwise the inherited
 * argument-then-config lookup decides. The parent's onInit passes the same argument list to
 * launchLocatorComponent, so the added roomId reaches the locator.
 */
package com.seldevia.webcomponent.library.selectrepeatingattributevalue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IGovernedObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.rooms.Governance;

/**
 * Locate object of type dm_user. Assume collaboration services is enabled 
 * 
 *
 */
public class SelectMultipleUserAttributeValue extends SelectRepeatingAttributeValue
{
	private static final String ROOM_LOCATOR = "roomlocator";
	private static final String OBJECTID = "objectId";

	/* (non-Javadoc)
	 * @see com.seldevia.webcomponent.library.selectrepeatingattributevalue.SelectRepeatingAttributeValue#getLocator(com.seldevia.web.common.ArgumentList)
	 */
	protected String getLocator(ArgumentList args)
	{
		String locator = null;
		String objId = args.get(OBJECTID);
		// A null or empty objectId becomes the null id, which skips the repository fetch.
		IDfId id = objId != null && objId.length() > 0 ? new DfId(objId) : DfId.DF_NULLID;
		if (!id.isNull())
		{
			try
			{
				IDfPersistentObject po = getDfSession().getObject(id);
				if (po instanceof IGovernedObject)
				{
					IConfigElement element = lookupElement(ROOM_LOCATOR);
					if (element != null)
					{
						locator = element.getValue();
						args.add("roomId", Governance.getRoomId(po).toString());
					}
				}
			}
			catch (DfException e)
			{
				// A failed fetch or room lookup drops any locator already read, so the inherited
				// lookup runs instead.
				locator = null;
			}
		}
		// Also catches an empty roomlocator value, in which case roomId has already been added to
		// args.
		if (locator == null || locator.length() < 1)
			locator = super.getLocator(args);
		return locator;
	}

	protected void launchLocatorComponent(String locator, ArgumentList args) 
	{
		ArgumentList newargs = new ArgumentList();
		// Copies every incoming argument, including any roomId, before adding multiselect; this
		// object is the return listener.
		newargs.add(args);
		newargs.add("multiselect", "true");
		setComponentNested(locator, newargs, getContext(), this);
	}
}
