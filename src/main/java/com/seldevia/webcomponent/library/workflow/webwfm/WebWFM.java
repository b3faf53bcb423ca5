package com.seldevia.webcomponent.library.workflow.webwfm;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.webwfm.WorkflowEditorApplet;
import com.seldevia.web.util.Help;
import com.seldevia.webcomponent.library.workflow.reportdetailscontainer.ReportDetailsContainer;

import javax.servlet.http.HttpServletRequest;

/**
 * Embed the workflow manager applet into the web page
 */
public class WebWFM extends Component {

    /**
     * Applet control name
     */
    final public static String WORKFLOW_EDITOR_CONTROL_NAME = "WorkflowEditor";

    /**
     * Component parameter name: object id
     */
    final public static String PARAM_OBJECT_ID = "objectId";

    /**
     * Component parameter name: folder path
     */
    final public static String PARAM_FOLDER_PATH = "folderPath";

    /**
     * Component parameter name: help URL path
     */
    final public static String PARAM_HELP_PATH = "helppath";

    /**
     * Component parameter name: edit mode
     */
    final public static String PARAM_EDIT = "edit";

    /**
     * Component configuration parameter name: applet idle time
     */
    final public static String PARAM_MAX_IDLE_TIME = "maxidletime";

    /**
     * Component configuration parameter name: parent config element for
     * WorkflowEditor applet parameters
     */
    final public static String PARAM_MAP = "map";

    /**
     * Component configuration parameter name: <i>height</i> attribute for
     * WorkflowEditor applet parameters
     */
    final public static String PARAM_HEIGHT = "height";

    /**
     * Component parm: object id
     */
    protected String m_objectId = null;

    /**
     * Component parm: folder path
     */
    protected String m_path = null;

    /**
     * Component parm: help URL path
     */
    protected String m_helpURL = null;

    /**
     * Component parm: edit mode
     */
    protected boolean m_viewOnly = true;

    /**
     * Idle time
     */
    protected int m_maxIdleMinute = 0;

    /**
     * @see Component#onInit
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        m_objectId = args.get(PARAM_OBJECT_ID);
        if (null == m_objectId)
            m_objectId = "";
        m_path = args.get(PARAM_FOLDER_PATH);

        // A missing objectId argument is treated as an empty id, which is not parsed and
        // is never a location.
        DfId id = (m_objectId.length() > 0) ? new DfId(m_objectId) : null;
        int object_type = (id != null) ? id.getTypePart() : 0;
        // Type parts 12 and 11 are treated as location ids; any other type keeps the id as an
        // object to open.
        if (object_type == 12 ||
            object_type == 11)
        {
            // the id names a location, so use it as the path instead
            m_path = m_objectId;
            // Clearing the id makes the edit test below switch to edit mode, since an empty id
            // means a new template.
            m_objectId = "";
        }

        if (null == m_path)
            m_path = "";

        String edit = args.get(PARAM_EDIT);
        // Edit mode is on when the caller passes edit=true or when there is no object id;
        // otherwise the applet opens view only.
        if ((edit != null && edit.equalsIgnoreCase("true")) || m_objectId.length() == 0)
             m_viewOnly = false;
        else m_viewOnly = true;

        HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();

        // The help path from config is appended to the request's help URL base before spaces are
        // encoded.
        m_helpURL = Help.getHelpURLPath(req) + lookupString(PARAM_HELP_PATH);
        m_helpURL = replaceAll(m_helpURL, " ", "%20"); // encode spaces

        // Set the max idle time to default unless specified
        IConfigElement maxIdleTimeElem = lookupElement(PARAM_MAX_IDLE_TIME);
        // Without a config element the idle time stays 0, and the cap below can only lower it.
        if (maxIdleTimeElem != null)
            m_maxIdleMinute = Integer.parseInt(maxIdleTimeElem.getValue());

        // Limit the max idle time to at most half the session length
        int maxIdleMinute = req.getSession().getMaxInactiveInterval() / 60 / 2;
        // Keeps the smaller value, so the applet goes idle before the server session expires.
        m_maxIdleMinute = (m_maxIdleMinute < maxIdleMinute) ? m_maxIdleMinute : maxIdleMinute;

        // **** initialize the applet control ****

        // get the applet control
        WorkflowEditorApplet applet = (WorkflowEditorApplet) getControl(WORKFLOW_EDITOR_CONTROL_NAME, WorkflowEditorApplet.class);

        // set applet control properties
        applet.setHelpURL(m_helpURL);
        applet.setNoEmbedMsg(getString("MSG_NOT_START"));
        applet.setObjectId(m_objectId);
        applet.setPath(m_path);
        applet.setViewOnly(m_viewOnly);
        applet.setMaxIdleMinute(m_maxIdleMinute);

        // if the browser is not MSIE and we are inside a ReportDetailsContainer,
        // set the height of the WebWFM applet
        if (!ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE) &&
            getTopForm() != null && getTopForm() instanceof ReportDetailsContainer)
        {
            // Default height in pixels, used when the map element gives no non-empty height child.
            String height = "480";
            IConfigElement mapCfgElem = lookupElement(PARAM_MAP);
            if (mapCfgElem != null)
            {
                String configHeight = mapCfgElem.getChildValue(PARAM_HEIGHT);
                if (configHeight != null && configHeight.length() > 0)
                    height = configHeight;
            }

            // Only non-MSIE browsers inside a ReportDetailsContainer get an explicit height; other
            // cases keep the applet default.
            applet.setHeightStr(height);
        }
    }

    /**
     * Replaces a specified part of the specified original string with the specified
     * replacement string.
     */
    protected String replaceAll(String orig, String part, String repl) {
        // A null source or pattern returns the source unchanged.
        if (orig == null || part == null)
            return orig;

        if (repl == null)
            repl = "";

        // create the buffer for new string
        StringBuffer sb = new StringBuffer();

        // loop through the original string to find the multiple occurrences
        // of the part to be replaced
        final int partlen = part.length();
        int offset = 0;
        int poslast = -1;
        int pos = 0;
        while ((pos = orig.indexOf(part, offset)) >= 0) {
            sb.append(orig.substring(offset, pos));
            sb.append(repl);

            // Searching resumes after the replaced text, so matches never overlap; "a  b" with " "
            // becomes "a%20%20b".
            offset = pos + partlen;
        }

        // Appends the tail after the last match, or the whole string when nothing matched.
        if (offset < orig.length()) {
            sb.append(orig.substring(offset, orig.length()));
        }

        return sb.toString();
    }
}
