/*
 * Steers an upload component's page flow around checking for and installing a full applet. Event
 * handlers either switch the component page or hand control to continueAfterFullAppletCheck, which
 * subclasses implement.
 */
package com.seldevia.webcomponent.library.contentxfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;

import javax.servlet.http.HttpServletRequest;

public abstract class UploadContainer extends ContentTransferContainer
{
    public UploadContainer()
    {
    }

    public void onCheckFullAppletComplete(Control control, ArgumentList arglist)
    {
        continueAfterFullAppletCheck();
    }

    public void onNeedFullInstall(Control control, ArgumentList arglist)
    {
        setComponentPage("installfullapplet");
    }

    public void onInstallFullComplete(Control control, ArgumentList arglist)
    {
        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        com.seldevia.web.common.ClientInfo info = ClientInfoService.getInfo();
        // On Windows, a JVM other than the MS one gets the restart-browser page and the MS JVM
        // gets the verification page. Other platforms continue at once without either page.
        if(info.isPlatform(com.seldevia.web.common.ClientInfo.WIN))
            if(!info.isJvm(request, com.seldevia.web.common.ClientInfo.MS_JVM))
                setComponentPage("restartbrowser");
            else
                setComponentPage("verifyinstallfullapplet");
        else
            continueAfterFullAppletCheck();
    }

    public void onVerifyInstallFullComplete(Control control, ArgumentList arglist)
    {
        continueAfterFullAppletCheck();
    }

    /**
     * Reached after the check completes, after verification, or after install on a non-Windows
     * client.
     */
    protected abstract void continueAfterFullAppletCheck();
}
