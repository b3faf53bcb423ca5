/*
 * Defines a PropertySheetContainer subclass that adds no fields or behavior of its own.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.formext.component.PropertySheetContainer;

public class RoomUserOrGroupLocatorContainer extends PropertySheetContainer
{

	public RoomUserOrGroupLocatorContainer()
	{
	}


}
