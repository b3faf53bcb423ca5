/*
 * JSP tag that binds a ViewApplet control and points both the control and the tag at the viewer
 * applet class. It writes the viewer settings as applet parameters before the base tag finishes
 * its end output.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ViewAppletTag extends DownloadContentAppletTag
{
    private static final String VIEW_APPLET_CLASS = "com.seldevia.web.contentxfer_5_2_5.applet.ViewApplet";

    public void release()
    {
        super.release();
    }

    protected Class getControlClass()
    {
        return ViewApplet.class;
    }

    protected void renderEnd(JspWriter out) throws IOException
    {
        ViewApplet ctl = (ViewApplet) this.getControl();
        // Null locations are skipped, while the interval and launch flag are always written as
        // strings, for example 7 and true.
        if (ctl.getViewedLocationUNIX() != null)
            renderParameter("viewedLocationUNIX", ctl.getViewedLocationUNIX(), out);
        if (ctl.getViewedLocationWindows() != null)
            renderParameter("viewedLocationWindows", ctl.getViewedLocationWindows(), out);
        renderParameter("housekeepingInterval", String.valueOf(ctl.getHouseKeepingInterval()), out);
        renderParameter("launchViewerApp", String.valueOf(ctl.isLaunchViewer()), out);

        // Called last so these parameters come before whatever the base end rendering writes.
        super.renderEnd(out);
    }

    protected boolean isNlsidHandlerClass(Class cl)
    {
        // Exact class match, so subclasses of this tag are not treated as NLS id handlers.
        return cl.equals(ViewAppletTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class cl)
    {
        return false;
    }

    protected void setControlProperties(Control ctl)
    {
        super.setControlProperties(ctl);

        ViewApplet viewApplet = (ViewApplet) ctl;
        viewApplet.setCode(VIEW_APPLET_CLASS);
        this.setCode(VIEW_APPLET_CLASS);
    }
}
