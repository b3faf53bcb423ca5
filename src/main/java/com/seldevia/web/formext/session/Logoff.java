/*
 * Reads the afterLogoff argument once at init and picks one of three modes: close the window,
 * forward to a URL, or show the default page. Close mode also queues a client event. Forward mode
 * needs a non-empty forwardUrl and otherwise falls back to the default page. As each control is
 * initialized, the listener shows only the panel that matches the chosen mode.
 */
package com.seldevia.web.formext.session;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.component.Component;

/**
    The Logoff component shows the page displayed after logoff. Depending on the
    afterLogoff argument it shows the default page, closes the browser window,
    or shows the forward panel.
 */
public class Logoff extends Component implements IControlListener
{    
    private String m_forwardUrl = null;
    /**
     * Holds one of DEFAULT_PAGE, CLOSE or FORWARD. Any unknown or missing afterLogoff value leaves
     * it at DEFAULT_PAGE.
     */
    private int m_afterLogoff = DEFAULT_PAGE;    

    private static final int DEFAULT_PAGE = 0;
    private static final int CLOSE = 1;
    private static final int FORWARD = 2;
    
    /** panel ids */
    public static final String PANEL_DEFAULT_PAGE = "defaultPagePanel";
    public static final String PANEL_CLOSE = "closeAfterLogoffPanel";
    public static final String PANEL_FORWARD = "forwardAfterLogoffPanel";

    /** parameter names */
    private static final String PARAM_AFTER_LOGOFF = "afterLogoff";
    private static final String PARAM_FORWARD_URL = "forwardUrl";
    
    
    public Logoff() 
    {
    }

    public void onInit(ArgumentList a_args)
    {
        super.onInit(a_args);
        
        String strAction = a_args.get(PARAM_AFTER_LOGOFF);

        // Only the exact string "closeWindow" selects close mode. It raises the logoffCloseWindow
        // client event with an empty argument list.
        if ("closeWindow".equals(strAction))
        {
            m_afterLogoff = CLOSE;
            ArgumentList al = new ArgumentList();
            setClientEvent( "logoffCloseWindow", al);
        }
        else if ("forward".equals(strAction))
        {
            String str = a_args.get( PARAM_FORWARD_URL);

            // A forward request with a null or empty forwardUrl falls back to the default page,
            // and m_forwardUrl stays null. This keeps the forward panel from showing without a
            // target.
            if (str != null && str.length() > 0) 
            {
                m_afterLogoff = FORWARD;
                m_forwardUrl = str;
            }
            else
            {
                m_afterLogoff = DEFAULT_PAGE;
            }
        }
        else
        {
            m_afterLogoff = DEFAULT_PAGE;
        }
     
        // Registers this component as its own control listener, so onControlInitialized can set
        // panel visibility.
        addControlListener( this);
    }

    public String getForwardUrl()
    {
    	return m_forwardUrl;    	
    }
    
    //---------implementation IControlListener---------
    public void onControlInitialized(Form form, Control control) 
    {
        // The three name checks are independent. Because m_afterLogoff holds a single mode,
        // exactly one of the three panels is made visible. Controls with other names are left
        // untouched.
        String name = control.getName();
        
        if (PANEL_DEFAULT_PAGE.equals(name))
            control.setVisible(m_afterLogoff == DEFAULT_PAGE);
        if (PANEL_FORWARD.equals(name))
            control.setVisible(m_afterLogoff == FORWARD);
        if (PANEL_CLOSE.equals(name))
            control.setVisible(m_afterLogoff == CLOSE);
    }
}
