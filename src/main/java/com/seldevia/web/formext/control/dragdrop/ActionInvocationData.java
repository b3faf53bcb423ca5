package com.seldevia.web.formext.control.dragdrop;

/**
 * How a drop target action is to be invoked on the client: whether it runs in a modal popup
 * window, the size of that window, and which window to refresh after the popup closes.
 */
public class ActionInvocationData
{
    /**
     * Until set, the action is not modal, has no window size and no window to refresh.
     */
    private boolean m_bModal = false;
    /**
     * Passed on as given; nothing here reads or checks it.
     */
    private String m_strPopupWindowSize = null;
    private String m_strRefreshParentWindow = null;

    public ActionInvocationData()
    {
    }

    public boolean isModal()
    {
        return m_bModal;
    }

    public void setModal(boolean bModal)
    {
        m_bModal = bModal;
    }

    public String getPopupWindowSize()
    {
        return m_strPopupWindowSize;
    }

    public void setPopupWindowSize(String strPopupWindowSize)
    {
        m_strPopupWindowSize = strPopupWindowSize;
    }

    public String getRefreshParentWindow()
    {
        return m_strRefreshParentWindow;
    }

    public void setRefreshParentWindow(String strRefreshParentWindow)
    {
        m_strRefreshParentWindow = strRefreshParentWindow;
    }
}
