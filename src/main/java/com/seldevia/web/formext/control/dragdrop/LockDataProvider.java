/*
 * Reads the object id and lock owner from an encoded ArgumentList context and turns them into
 * LockData, deciding from them whether an item may be dragged or dropped.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * This provides the LockData from args
 */
public class LockDataProvider implements IDragDropDataProvider
{
    public LockDataProvider()
    {
    }

    public IDragDropData getDragDropData(Class dataType, String context)
    {
        // Data is built only when the item may be dropped, so cabinets and incomplete contexts
        // give null.
        if (isFormatSupportedForItem(dataType, context).canDrop())
        {
            ArgumentList args = ArgumentList.decode(context);
            String objectId = args.get(ARG_OBJECT_ID);
            String lockOwner = args.get(ARG_LOCK_OWNER);
            return (new LockData(objectId, lockOwner));
        }
        return (null);
    }

    public SupportOptions isFormatSupportedForItem(Class dataType, String item)
    {
        boolean canDrop = false;
        boolean canDrag = false;

        if (dataType.equals(LockData.class))
        {
            ArgumentList args = ArgumentList.decode(item);
            String objectId = args.get(ARG_OBJECT_ID);
            String lockOwner = args.get(ARG_LOCK_OWNER);
            // Dragging needs a non-empty object id and a lock owner argument, which may itself be
            // empty; dropping also excludes cabinets.
            if (objectId != null && objectId.length() > 0 && lockOwner != null)
            {
                canDrag = true;
                if (!FolderUtil.isCabinetType(objectId))
                {
                    canDrop = true;
                }
            }
        }
        return (new IDragDropDataProvider.SupportOptions(canDrop, canDrag));
    }

    public Class[] getFormats()
    {
        // A new array is built on each call.
        Class supportedFormats[] = {
                LockData.class
        };
        return supportedFormats;
    }

    /**
     * Argument names read from the decoded context.
     */
    private static String ARG_OBJECT_ID = "objectId";
    private static String ARG_LOCK_OWNER = "lockOwner";
}
