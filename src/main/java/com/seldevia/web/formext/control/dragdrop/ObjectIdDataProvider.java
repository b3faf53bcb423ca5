/*
 * Turns an encoded ArgumentList context into ObjectIdData, and decides from its objectId argument
 * whether the item may be dragged or dropped.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * This provides the ids of Documentum objects
 */
public class ObjectIdDataProvider
    implements IDragDropDataProvider
{

    public ObjectIdDataProvider()
    {
    }

    public IDragDropData getDragDropData(Class dataType, String context)
    {
        // Data is returned only for droppable items, so a cabinet id or an empty context yields
        // null, even though a cabinet can still be dragged.
        if(isFormatSupportedForItem(dataType, context).canDrop())
        {
            ArgumentList args = ArgumentList.decode(context);
            String objectId = args.get(ARG_OBJECT_ID);
            return new ObjectIdData(objectId);
        }
        return null;
    }

    public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class dataType, String item)
    {
        boolean canDrop = false;
        boolean canDrag = false;
        // Any other requested format gives neither drag nor drop.
        if(dataType.equals(com.seldevia.web.formext.control.dragdrop.ObjectIdData.class))
        {
            ArgumentList args = ArgumentList.decode(item);
            String objectId = args.get(ARG_OBJECT_ID);
            // Any non-empty id can be dragged; dropping is refused for cabinets.
            if(objectId != null && objectId.length() > 0)
            {
                canDrag = true;
                if(!FolderUtil.isCabinetType(objectId))
                    canDrop = true;
            }
        }
        return new IDragDropDataProvider.SupportOptions(canDrop, canDrag);
    }

    public Class[] getFormats()
    {
        // A fresh array is built on each call, so callers may change it.
        Class supportedFormats[] = {
            com.seldevia.web.formext.control.dragdrop.ObjectIdData.class
        };
        return supportedFormats;
    }

    private static String ARG_OBJECT_ID = "objectId";

}
