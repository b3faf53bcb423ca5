/*
 * Picks the locator for a single user attribute. If the objectId argument names a governed object
 * and a roomlocator config element exists, that locator is used and the object's room id is added
 * to the arguments. In every other case the inherited argument-then-config lookup decides. Because
 * the parent's onInit calls getLocator before launchLocatorComponent with the same list, the
 * roomId is forwarded to the locator.
 */
package com.seldevia.webcomponent.library.selectsingleattributevalue;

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
public class SelectUserAttributeValue extends SelectSingleAttributeValue
{	
	private static final String ROOM_LOCATOR = "roomlocator";
	private static final String OBJECTID = "objectId";
	
	/* (non-Javadoc)
	 * @see com.seldevia.webcomponent.library.selectsingleattributevalue.SelectSingleAttributeValue#getLocator(com.seldevia.web.common.ArgumentList)
	 */
	protected String getLocator(ArgumentList args)
	{
		String locator = null;
		String objId = args.get(OBJECTID);
		// A null or empty objectId gives the null id, so no repository fetch is made.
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
		// Also covers an empty roomlocator value, after which roomId is still present in args.
		if (locator == null || locator.length() < 1)
			locator = super.getLocator(args);
		return locator;
	}

	protected void launchLocatorComponent(String locator, ArgumentList args) 
	{
		ArgumentList newargs = new ArgumentList();
		// Forwards every init argument, including any roomId, unlike the parent, which sends an
		// empty list.
		newargs.add(args);
		setComponentNested(locator, newargs, getContext(), this);
	}
}
