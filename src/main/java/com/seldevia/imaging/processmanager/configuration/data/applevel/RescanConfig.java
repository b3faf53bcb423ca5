package com.seldevia.imaging.processmanager.configuration.data.applevel;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.web.util.SafeHTMLString;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Description: RescanConfig
 *
 * Holds the configured rescan process.
 */
public class RescanConfig
    implements Serializable
{

    /*=====================================================
    * Private instance members
    *===================================================== */

    private static final String TAG_RESCAN        = "rescan";
    private static final String TAG_RESCANPROCESS = "rescanprocess";

    private String             m_rescanProcess;

    public RescanConfig()
    {
    	// noop
    }

    /**
     * Constructor
     *
     * Initialize from doc element
     *
     * @param element
     */
    public RescanConfig(Element element)
    {
        // Only the first "rescanprocess" element anywhere beneath the given element is read;
        // nested occurrences elsewhere count too.
        m_rescanProcess = TaskSpaceUtil.getValue(element.getElementsByTagName(TAG_RESCANPROCESS).item(0));
    }

    /**
     * Accessor
     *
     * @return rescan process
     */
    public String getRescanProcess()
    {
        return m_rescanProcess;
    }

    /**
     * Mutator
     *
     * @param rescanProcess
     */
    public void setRescanProcess(String rescanProcess)
    {
        m_rescanProcess = rescanProcess;
    }

    /**
     * Return an XML representation of this instance.
     *
     * @return
     */
    public String toXML ()
    {
        StringBuilder b = new StringBuilder();

        // The value is escaped before it is appended; a null process is written as empty text.
        b.append("<").append(TAG_RESCAN).append(">").append("<").append(TAG_RESCANPROCESS).append(">").append(m_rescanProcess == null ? "" : SafeHTMLString.escapeText(m_rescanProcess)).append("</").append(TAG_RESCANPROCESS).append(">").append("</").append(TAG_RESCAN).append(">");

        return b.toString();
    }

}// end: class
