package com.seldevia.web.dragdrop;

import com.seldevia.web.form.Form;

import java.io.Serializable;

public interface IDropTargetAction extends Serializable
{
    /**
     * Where a dragged item may land relative to a target item, and whether this action is the
     * default one.
     */
    class DropOptions
    {
        public DropOptions(boolean canDropAbove, boolean canDropOver, 
                           boolean canDropBelow, boolean isDefaultAction)
        {
            m_canDropAbove   = canDropAbove;
            m_canDropOver    = canDropOver;
            m_canDropBelow   = canDropBelow;
            m_isDefaultAction = isDefaultAction;
        }

        public boolean canDropAbove() { return m_canDropAbove; }
        public boolean canDropOver() { return m_canDropOver; }
        public boolean canDropBelow() { return m_canDropBelow; }
        public boolean isDefaultAction() { return m_isDefaultAction; }

        private boolean m_canDropAbove = false;
        private boolean m_canDropOver = false;
        private boolean m_canDropBelow = false;
        private boolean m_isDefaultAction = false;
    }
       
   /**
    * @return The name of the drop action that can be executed.
    */
    String getName();

   /**
    * @return The label of the drop action that can be executed.
    */
    String getLabel();

   /**
    * @return The data formats accepted for this drop action.
    */
    Class[] getSourceFormats();

   /**
    * @return The data formats generated for this drop action as output.
    */
    Class[] getTargetFormats();

   /**
    * @param targetForm         The form where the drop is targeted.
    * @param sourceDragData     The data provider containing the drag data.
    * @param dragItemIndex      The associated index of the item.
    * @return                   Information stating if and where the drag source is allowed
    *                           to be dropped for this item in the drop target.
    */
    DropOptions getDropOptionsForItem(Form targetForm,
                                      IDragDropDataProvider sourceDragData,
                                      String dragItemIndex);

    /**
     * dropPosition is one of the IDropTarget DROP_POSITION values. The return value reports
     * whether the action ran.
     */
    boolean execute(Form targetForm, String strTargetId, IDragDropDataProvider[] aDataProviders, IDragDropDataProvider targetDragData, String[] aactionParams, String dropPosition);

}
