/*
 * Applet control that loads ucfinit.jar from /wdk/system and runs one of two launcher classes.
 * Archive, code and id are fixed: their setters do nothing, the id is built once in the
 * constructor, and the code class is chosen by the resident flag. The static isUsingResident
 * decides per request by checking a request attribute, then application configuration, then the
 * client session value that setUsingResident stores. The remaining fields hold script handler
 * names passed through getters and setters.
 */
package com.seldevia.web.formext.control.ucf;

import com.seldevia.web.form.control.Applet;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Launch Runtime Applet
 */
public class LaunchRuntimeApplet extends Applet
{
    private boolean m_resident = false;

    private String m_onConnect;

    private String m_onUnableToLocateJava;

    private String m_onDeleteOnInstallFailed;

    private String m_onHostNotTrusted;
    
	public static final String ARCHIVE_JAVA2 = "ucfinit.jar";

	public static final String ARCHIVE_MSVM = "ucfinit.cab";
	static final String GUID = "515f7ddee55e428b964a3839a78fbaa6";

	private static final String USING_RESIDENT = LaunchRuntimeApplet.class.getName() + ".RESIDENT";

    public LaunchRuntimeApplet()
    {
        // The id joins a fixed prefix, the GUID and this object's identity hash in hex, so
        // separate instances normally get different ids. setId below is a no-op, so this id cannot
        // be replaced.
        super.setId("invoker" + GUID + Integer.toHexString(System.identityHashCode(this)));
    }

    // archive is fixed; ignored
    public void setArchive(String archive)
    {
    }

    // code is fixed; ignored
    public void setCode(String code)
    {
    }

    public String getCodebase()
    {
    	String codebase = "/wdk/system";
		// The archive path is passed to makeUrl and its length is cut off the end again, which
		// assumes the made URL still ends with "/ucfinit.jar". For example, a result ending in
		// ".../wdk/system/ucfinit.jar" yields ".../wdk/system".
		HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
		String archive = "/" + ARCHIVE_JAVA2;
		String path = ResponseHeaderControlFilter.makeUrl(codebase + archive, request, true);
		return path.substring(0, path.length() - archive.length());
    }
    
    public String getArchive()
    {
        return ARCHIVE_JAVA2;
    }

    public String getCode()
    {
        return isResident() ? "com.seldevia.web.applet.ucfinvoker.ResidentLaunchRuntime.class" : "com.seldevia.web.applet.ucfinvoker.LaunchRuntime.class";
    }

    public boolean isMayScript()
    {
        return true;
    }

    public String getOnConnect()
    {
        return m_onConnect;
    }

    public void setOnConnect(String onConnect)
    {
        m_onConnect = onConnect;
    }

    public void setOnUnableToLocateJava(String onUnableToLocateJava)
    {
        m_onUnableToLocateJava = onUnableToLocateJava;
    }

    public void setOnHostNotTrusted(String onHostNotTrusted)
    {
        m_onHostNotTrusted = onHostNotTrusted;
    }

    public String getOnUnableToLocateJava()
    {
        return m_onUnableToLocateJava;
    }

    public void setOnDeleteOnInstallFailed(String onDeleteOnInstallFailed)
    {
        m_onDeleteOnInstallFailed = onDeleteOnInstallFailed;
    }

    public String getOnDeleteOnInstallFailed()
    {
        return m_onDeleteOnInstallFailed;
    }

    public String getOnHostNotTrusted()
    {
        return m_onHostNotTrusted;
    }

    public String getId()
    {
        return super.getId();
    }
    
    // id is generated in the constructor; ignored
    public void setId(String id)
    {		
    }

    public boolean isResident()
    {
        return m_resident;
    }

    public void setResident(boolean resident)
    {
        m_resident = resident;
    }

    public static boolean isUsingResident(PageContext pagecontext)
    {
        // A Boolean.FALSE request attribute named after this class plus ".isUsingResident" turns
        // resident mode off for the request. Otherwise a non-null application setting wins, and
        // only after that does the session value apply.
        Boolean residentOff = Boolean.FALSE;
        if (residentOff.equals(pagecontext.getAttribute(LaunchRuntimeApplet.class.getName() + ".isUsingResident", PageContext.REQUEST_SCOPE))) return false;
        Boolean residentConfig = getResidentConfig();
        if (residentConfig != null) return residentConfig.booleanValue();
        residentConfig = getResidentSessionConfig();
        if (residentConfig != null) return residentConfig.booleanValue();
        return false;
    }

    public static void setUsingResident(boolean usingResident)
    {
        ClientSessionState.setAttribute(USING_RESIDENT, usingResident ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Returns TRUE only when the session holds Boolean.TRUE; an absent value gives FALSE, never
     * null.
     */
    private static Boolean getResidentSessionConfig()
    {
        Boolean sessionValue = (Boolean) ClientSessionState.getAttribute(USING_RESIDENT);
        return sessionValue != null && sessionValue.booleanValue() ? Boolean.TRUE : Boolean.FALSE;
    }

    private static Boolean getResidentConfig()
    {
        return ConfigService.getConfigLookup().lookupBoolean("application.contentxfer.use-resident-ucf-invoker", Context.getApplicationContext());
    }

}
