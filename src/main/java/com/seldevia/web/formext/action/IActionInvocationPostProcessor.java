/*
 * Hook that receives the modal popup settings computed for an action invocation and returns the
 * settings to use. The nested ModalPopupProperties holds the modal flag, the window size and the
 * refresh-parent-window value, and it has no setters, so adjusting them means building a new
 * instance.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;

public interface IActionInvocationPostProcessor
{

            public abstract ModalPopupProperties getModalPopupProperties(ModalPopupProperties modalpopupproperties, ActionService.ActionDef actiondef, ArgumentList argumentlist);

    public static class ModalPopupProperties
    {
        /**
         * The only constructor assigns all three fields, so these initial values never survive,
         * and a null argument stays null.
         */
        private boolean m_useModalPopup = false;
        private String m_modalPopupWindowSize = "medium";
        private String m_refreshParentWindow = "always";

        public ModalPopupProperties(boolean useModalPopup, String modalPopupWindowSize, String refreshParentWindow)
        {
            m_useModalPopup = useModalPopup;
            m_modalPopupWindowSize = modalPopupWindowSize;
            m_refreshParentWindow = refreshParentWindow;
        }

        public boolean getUseModalPopup()
        {
            return m_useModalPopup;
        }

        public String getModalPopupWindowSize()
        {
            return m_modalPopupWindowSize;
        }

        public String getRefreshParentWindow()
        {
            return m_refreshParentWindow;
        }
    }
}
