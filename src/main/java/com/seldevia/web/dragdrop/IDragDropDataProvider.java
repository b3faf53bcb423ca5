/*
 * Contract for an object that supplies drag-and-drop data by format class and item index, and
 * reports for each item whether it can be dragged or dropped.
 */
package com.seldevia.web.dragdrop;

import java.io.Serializable;

public interface IDragDropDataProvider extends Serializable
{
    /**
     * An immutable pair of flags; the constructor always overwrites the field defaults.
     */
    class SupportOptions
    {
        public SupportOptions(boolean canDrag, boolean canDrop)
        {
            m_canDrag = canDrag;
            m_canDrop = canDrop;
        }

        public boolean canDrag() { return m_canDrag; }

        public boolean canDrop() { return m_canDrop; }

        private boolean m_canDrag = true;
        private boolean m_canDrop = false;
    }

    IDragDropData getDragDropData(Class clsDataFormat, String strItemIndex);
    
    SupportOptions isFormatSupportedForItem(Class clsDataFormat, String strItemIndex);

    Class[] getFormats();
}
