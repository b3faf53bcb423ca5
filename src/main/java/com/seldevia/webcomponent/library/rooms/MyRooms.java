/*
 * Lists the user's rooms through the MyObjects screen using MyRoomsService, and opens a room's
 * folder listing when one is clicked.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.myobjects.MyObjects;
import com.seldevia.webcomponent.library.myobjects.MyObjectsService;

public class MyRooms extends MyObjects
{
    protected MyObjectsService getMyObjectsService() 
    {
        // A new service instance is made on each call.
        return new MyRoomsService();
    }
    /**
     * A null objectId does nothing. Otherwise the room opens in "drilldown" when the current
     * component id ends with "drilldown", or in "doclist" otherwise. The new context copies the
     * current one, keeps only the room's objectId and drops type and folder keys. In a portal the
     * current component and its encoded init args are passed as the home to return to.
     */
    public void onClickMyObject(Control control, ArgumentList args)
    {
        String objectId = args.get("objectId");
        if(objectId != null)
        {
            ArgumentList list = new ArgumentList();
            list.add("folderPath", FolderUtil.getFullFolderPathFromIds(objectId));


            String currentId = getComponentId();
            String componentId = "doclist";
            if(currentId.endsWith ("drilldown"))
            {
              componentId = "drilldown";
            }

            Context newContext = new Context (getContext ());
            newContext.remove("type");
            newContext.set("objectId", objectId);
            newContext.remove("folderId");
            newContext.remove("folderPath");

            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
                list.add("home_component", currentId);
                list.add("home_component_args", ArgumentList.encode(getInitArgs()));
            }
            setComponentJump(componentId, list, newContext);
          }
    }
}
