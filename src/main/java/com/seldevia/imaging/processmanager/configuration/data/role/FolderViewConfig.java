/*
 * Holds the layout flags, pane sizes and action list that one folder type shows, and moves them to
 * and from XML. The Element constructor reads a foldertype element: its name, the layout child
 * with seven settings, and the actions child with its action entries and action-type. toXML writes
 * the same tags back in that shape, so its output can be parsed again by that constructor. The
 * content and metadata form fields are set only through their own setters and take part in neither
 * parsing nor XML output.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigDataException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the folder view configuration data for an application role
 *
 */

public class FolderViewConfig implements Serializable {
    /**
     * Key under which FolderViewMap stores this config; read from the first name element found
     * anywhere below the foldertype element.
     */
    private String m_typeName;
    private boolean m_showtree;
    private boolean m_showfullpath;
    private boolean m_showmetadata;
    private boolean showpreview;
    private int m_metadataHeight;
    private int m_treewidth;
    private int m_previewwidth;
    /**
     * Action names in document order; toXML writes them in this list order.
     */
    private List<String> m_actions;
    /**
     * Decides how the action list is used; the no-arg constructor and the string setter's fallback
     * both give STANDARD_ACTIONS.
     */
    private TabActionDisplayType m_actionAssignment;
    private String m_contentForm;
    private String m_metaDataForm;

    public static final String TAG_FOLDERTYPE = "foldertype";
    public static final String TAG_TYPENAME = "name";
    public static final String TAG_LAYOUT = "layout";
    public static final String TAG_SHOWTREE = "showtree";
    public static final String TAG_TREEWIDTH = "treewidth";
    public static final String TAG_SHOWFULLPATH = "showfullpath";
    public static final String TAG_SHOWMETA = "showmetadata";
    public static final String TAG_METAHEIGHT = "metaheight";
    public static final String TAG_SHOWPREVIEW = "showpreview";
    public static final String TAG_PREVIEWWIDTH = "previewwidth";
    public static final String TAG_ACTIONS = "actions";

	public static final String TAG_ACTION = "action";
    public static final String TAG_ACTION_TYPE = "action-type";

    /**
     * Construct a default folder view configuration object.
     * 
     */
    public FolderViewConfig() {
        // A default object starts with an empty action list, so the loop in toXML works before any
        // actions are set.
        m_actionAssignment = TabActionDisplayType.STANDARD_ACTIONS;
        m_actions = new ArrayList<String>();
    }

    /**
     * Construct a folder view configuration object.
     * 
     * @param element
     *            element that contains folder configuration data
     */
    public FolderViewConfig(Element element) throws ConfigDataException {
        // Each failure below, such as a missing layout or actions element or a malformed number,
        // is caught and rethrown as ConfigDataException with the cause attached, so the
        // constructor never hands back a half-read object.
        try{
	        Node typeNode = element.getElementsByTagName(TAG_TYPENAME).item(0);
	        m_typeName = TaskSpaceUtil.getValue(typeNode);
	
	        // The layout lookup is not null-checked; if no layout element exists, the next call
	        // throws and the catch block reports it.
	        Element layoutNode = (Element) element.getElementsByTagName(
	                TAG_LAYOUT).item(0);
	        Node showtreeNode = layoutNode.getElementsByTagName(TAG_SHOWTREE)
	                .item(0);
	        Node treewidthNode = layoutNode.getElementsByTagName(TAG_TREEWIDTH)
	                .item(0);
	        Node showfullpathNode = layoutNode.getElementsByTagName(
	                TAG_SHOWFULLPATH).item(0);
	        Node showmetaNode = layoutNode.getElementsByTagName(TAG_SHOWMETA)
	                .item(0);
	        Node metaheightNode = layoutNode.getElementsByTagName(TAG_METAHEIGHT)
	                .item(0);
	        Node showpreviewNode = layoutNode.getElementsByTagName(TAG_SHOWPREVIEW)
	                .item(0);
	        Node previewwidthNode = layoutNode
	                .getElementsByTagName(TAG_PREVIEWWIDTH).item(0);
	
	        // Boolean.valueOf yields true only for the text true in any letter case, so a flag
	        // written as yes or 1 reads as false rather than failing.
	        m_showtree = Boolean.valueOf(TaskSpaceUtil.getValue(showtreeNode))
	                .booleanValue();
	        // Integer.valueOf parses plain decimal text, so 250 becomes 250, while 250px throws
	        // NumberFormatException and aborts the whole parse.
	        m_treewidth = Integer.valueOf(TaskSpaceUtil.getValue(treewidthNode))
	                .intValue();
	        m_showfullpath = Boolean.valueOf(
	                TaskSpaceUtil.getValue(showfullpathNode))
	                .booleanValue();
	        m_showmetadata = Boolean.valueOf(
	                TaskSpaceUtil.getValue(showmetaNode)).booleanValue();
	        m_metadataHeight = Integer.valueOf(
	                TaskSpaceUtil.getValue(metaheightNode)).intValue();
	        showpreview = Boolean.valueOf(
	                TaskSpaceUtil.getValue(showpreviewNode)).booleanValue();
	        m_previewwidth = Integer.valueOf(
	                TaskSpaceUtil.getValue(previewwidthNode)).intValue();
	
	        // Initialize the actions assigned to the folder type
	        Element actionsNode = (Element) element.getElementsByTagName(
	                TAG_ACTIONS).item(0);
	        // Matches action elements at any depth below actions, but not action-type, because tag
	        // names must match exactly.
	        NodeList actionNodes = actionsNode.getElementsByTagName(TAG_ACTION);
	        m_actions = new ArrayList<String>(actionNodes.getLength());
	        String actionName = "";
	        for (int j = 0; j < actionNodes.getLength(); j++) {
	            Node actionNode = actionNodes.item(j);
	            actionName = TaskSpaceUtil.getValue(actionNode);
	            m_actions.add(actionName);
	        }
	
	        // Uses the first action-type element under actions; any exception from this conversion
	        // surfaces as ConfigDataException.
	        m_actionAssignment = TabActionDisplayType.valueOf(TaskSpaceUtil.getValue(actionsNode.getElementsByTagName(
	                TAG_ACTION_TYPE).item(0)));
        }
        catch (Exception e) {
            // The cause's message is logged before wrapping, so the log keeps the exact reason
            // while callers see one exception type.
            DfLogger.error(this, "Failed to retrieve folder view configuration."+e.getMessage(), null, e);
            throw new ConfigDataException("Failed to retrieve folder view configuration. Please check the preset data for folder view.", e);
        }
    }

    public boolean isShowtree() {
        return m_showtree;
    }

    public void setShowtree(boolean showtree) {
        m_showtree = showtree;
    }

    public boolean isShowfullpath() {
        return m_showfullpath;
    }

    public void setShowfullpath(boolean showfullpath) {
        m_showfullpath = showfullpath;
    }

    public boolean isShowmetadata() {
        return m_showmetadata;
    }

    public void setShowmetadata(boolean showmetadata) {
        m_showmetadata = showmetadata;
    }

    public boolean isShowpreview() {
        return showpreview;
    }

    public void setShowpreview(boolean showPreview) {
        showpreview = showPreview;
    }

    public int getMetadataHeight() {
        return m_metadataHeight;
    }

    public void setMetadataHeight(int metadataHeight) {
        m_metadataHeight = metadataHeight;
    }

    public int getTreewidth() {
        return m_treewidth;
    }

    public void setTreewidth(int treewidth) {
        m_treewidth = treewidth;
    }

    public int getPreviewwidth() {
        return m_previewwidth;
    }

    public void setPreviewwidth(int previewwidth) {
        m_previewwidth = previewwidth;
    }

    public List<String> getActions() {
        return m_actions;
    }

    public void setActions(List<String> actions) {
        m_actions = actions;
    }

    /**
     * Return the type name of the folder configuration data is based on.
     * 
     * @return type name of the folder configuration
     */
    public String getTypeName() {
        return m_typeName;
    }

    /**
     * Set the folder configuration type name for this configuration data.
     * 
     * @param typeName
     */
    public void setTypeName(String typeName) {
        m_typeName = typeName;
    }

    /**
     * Concatenates values in their Java string forms, so booleans become true or false and ints
     * plain digits, which the constructor's valueOf calls read back; action-type comes before the
     * action entries, but the parser finds both by tag name, so that order is not needed for
     * reading.
     */
    public String toXML() {

        String xml = "<"
                + TAG_FOLDERTYPE
                + ">"
                + "<"
                + TAG_TYPENAME
                + ">"
                + m_typeName
                + "</"
                + TAG_TYPENAME + ">";
        xml += ("<" + TAG_LAYOUT + ">");
        xml += ("<" + TAG_SHOWTREE + ">" + m_showtree + "</"
                + TAG_SHOWTREE + ">");
        xml += ("<" + TAG_TREEWIDTH + ">" + m_treewidth + "</"
                + TAG_TREEWIDTH + ">");
        xml += ("<" + TAG_SHOWFULLPATH + ">" + m_showfullpath
                + "</" + TAG_SHOWFULLPATH + ">");
        xml += ("<" + TAG_SHOWMETA + ">" + m_showmetadata + "</"
                + TAG_SHOWMETA + ">");
        xml += ("<" + TAG_METAHEIGHT + ">" + m_metadataHeight + "</"
                + TAG_METAHEIGHT + ">");
        xml += ("<" + TAG_SHOWPREVIEW + ">" + showpreview + "</"
                + TAG_SHOWPREVIEW + ">");
        xml += ("<" + TAG_PREVIEWWIDTH + ">" + m_previewwidth + "</"
                + TAG_PREVIEWWIDTH + ">");
        xml += ("</" + TAG_LAYOUT + ">");

        xml += ("<" + TAG_ACTIONS + ">");

        xml += ("<" + TAG_ACTION_TYPE + ">" + m_actionAssignment + "</"
                + TAG_ACTION_TYPE + ">");

        // An empty list still yields the actions wrapper holding only action-type, which parses
        // back as zero actions.
        for (String actionName : m_actions) {
            xml += ("<" + TAG_ACTION + ">" + actionName + "</"
                    + TAG_ACTION + ">");
        }
        xml += ("</" + TAG_ACTIONS + ">");

        xml += ("</" + TAG_FOLDERTYPE + ">");

        return xml;
    }

    /**
     * @return Returns the actionAssignment.
     */
    public TabActionDisplayType getActionAssignment() {
        return m_actionAssignment;
    }

    /**
     * @param actionAssignment
     *            The actionAssignment to set.
     */
    public void setActionAssignment(String actionAssignment) {
        // Compares with each constant's toString, case-sensitively; null or any unmatched text
        // falls through to STANDARD_ACTIONS instead of failing.
        if (TabActionDisplayType.NO_ACTIONS.toString().equals(
                actionAssignment)) {
            m_actionAssignment = TabActionDisplayType.NO_ACTIONS;
        } else if (TabActionDisplayType.OVERRIDE_ACTIONS.toString()
                .equals(actionAssignment)) {
            m_actionAssignment = TabActionDisplayType.OVERRIDE_ACTIONS;
        } else {
            m_actionAssignment = TabActionDisplayType.STANDARD_ACTIONS;
        }
    }

    /**
     * @param actionAssignment
     *            The actionAssignment to set.
     */
    public void setActionAssignment(TabActionDisplayType actionAssignment) {
        // Unlike the string overload, stores the value as given without mapping it to a default.
        m_actionAssignment = actionAssignment;
    }

	/**
	 * @return the contentForm
	 */
	public String getContentForm() {
		return m_contentForm;
	}

	/**
	 * @param contentForm the contentForm to set
	 */
	public void setContentForm(String contentForm) {
		m_contentForm = contentForm;
	}

	/**
	 * @return the metaDataForm
	 */
	public String getMetaDataForm() {
		return m_metaDataForm;
	}

	/**
	 * @param metaDataForm the metaDataForm to set
	 */
	public void setMetaDataForm(String metaDataForm) {
		m_metaDataForm = metaDataForm;
	}
}
