/*
 * Folder tab whose configuration XML names a folder path, optional override forms for the folder's
 * content and metadata, display flags and a metadata frame height. getConfigData parses the XML
 * again on every call and overwrites the fields; the getters then report the last parsed values.
 * validate calls getConfigData itself and then checks the settings in order: the folder is
 * resolved and must exist, the height must be an integer, and each enabled override must name its
 * form.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.docbase.FolderUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FolderTab extends TaskSpaceTab
{
	private String m_folderObjectId = null;
	private String m_folderPath = null;
	private boolean m_bOverrideContent = false;
	private String m_folderContentTemplateId = null;
	private boolean m_bOverrideData = false;
	private String m_folderMetaDataTemplateId = null;

	/**
	 * Defaults apply only until getConfigData runs; it always overwrites both display flags.
	 */
	private boolean m_bDisplayMetaData = true;
	private boolean m_bDisplayTree = true;

	/**
	 * Kept as a string; validate only checks that it parses as an integer.
	 */
	private String m_folderMetaDataHeight = "40";

	public FolderTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}

	public String getConfigData()
	{
		// Returns the raw data from the superclass unchanged; the parse only fills the fields.
		String data = super.getData();

		try
		{
			Document configDoc = getDocument(data);
			Element rootEle = configDoc.getDocumentElement();

			m_folderPath = getNodeValue(rootEle, "folderpath");

			String overrideContent = getNodeValue(rootEle, "overridecontent");
			// Any value starting with lowercase "tr" counts as true, e.g. "true"; "TRUE", "" or a
			// missing element give false.
			m_bOverrideContent = overrideContent.startsWith("tr"); //true

			String overrideData = getNodeValue(rootEle, "overridedata");
			m_bOverrideData = overrideData.startsWith("tr"); //true

			m_folderContentTemplateId = getNodeValue(rootEle, "foldercontenttemplate");
			m_folderMetaDataTemplateId = getNodeValue(rootEle, "foldermetadatatemplate");

			String folderMetaDataFrameHeight = getNodeValue(rootEle, "metadataheight");
			// An empty or missing metadataheight keeps the previous height, "40" at first.
			if (folderMetaDataFrameHeight!=null && folderMetaDataFrameHeight.length()>0)
				m_folderMetaDataHeight = folderMetaDataFrameHeight;

			// A missing element gives "" and so false, overriding the default of true.
			String displayTree = getNodeValue(rootEle, "displaytree");
			m_bDisplayTree = displayTree.startsWith("tr"); //true

			String displayData = getNodeValue(rootEle, "displaydata");
			m_bDisplayMetaData = displayData.startsWith("tr"); //true
		}
		catch(ConfigServiceException e)
		{
			// On a parse failure the fields keep the values they had before.
			DfLogger.error(this, "Failed to retrieve configuration for tab:"+getLabel()+e.getMessage(), null, e);
		}

		return data;
	}

	/**
	 * Returns the text of the first child of the first matching element, or "" if the element or
	 * its first child is missing, so callers never get null from a missing element.
	 */
	private String getNodeValue(Element element, String tagName)
	{
		String value = "";
		Node node = element.getElementsByTagName(tagName).item(0);

		if (node!=null && node.getFirstChild()!=null)
			value = node.getFirstChild().getNodeValue();

		return value;
	}

	public String getFolderPath()
	{
		return m_folderPath;
	}

	public boolean isDisplayMetaData()
	{
		return m_bDisplayMetaData;
	}

	public boolean isDisplayTree()
	{
		return m_bDisplayTree;
	}

	public String getFolderContentTemplateId()
	{
		return m_folderContentTemplateId;
	}

	public String getFolderMetaDataTemplateId()
	{
		return m_folderMetaDataTemplateId;
	}

	public boolean isOverrideContent()
	{
		return m_bOverrideContent;
	}

	public boolean isOverrideData()
	{
		return m_bOverrideData;
	}

	/**
	 * Runs the folder checks only if the superclass validation passes; each failure throws
	 * TabConfigException with a localised message, and the first failing check stops the rest.
	 */
	public boolean validate(IDfSession session) throws TabConfigException
	{
		String folderPath = null;
		String formId = null;
		NlsResourceBundle bundle = getNlsResourceBundleInstance();

		boolean b = super.validate(session);
		if (b)
		{
			//load the folder settings from the configuration data
			getConfigData();

			// The trimmed path is stored back, so later getFolderPath calls return it without
			// surrounding spaces.
			if (m_folderPath != null)
				m_folderPath = m_folderPath.trim();
			// An empty path falls back to the default folder of the session's logged-in user; a
			// DfException while reading the user becomes a TabConfigException.
			if (m_folderPath == null || m_folderPath.length()==0) //no folder configured, use the user's default folder
			{
				try
				{
					IDfUser currentUser = session.getUser(session.getLoginUserName());
					folderPath = currentUser.getDefaultFolder();
				}
				catch(DfException de)
				{
					String errMsg = bundle.getString("MSG_TAB_ERROR_RETIRIEVING_FOLDER_INFORMATION", LocaleService.getLocale());
					throw new TabConfigException(errMsg);
				}
			} else
			{
				folderPath = m_folderPath;
			}

			//check if the folder exists
			String folderId = FolderUtil.getFolderId(folderPath);
			// A null or empty id means the folder could not be found; the message is formatted
			// with the tab name and the resolved path.
			if (folderId == null || folderId.length()==0)
			{
				String msg = bundle.getString("MSG_FOLDER_PATH_DOES_NOT_EXISTS", LocaleService.getLocale());
				msg = String.format(msg, getName(), folderPath);
				throw new TabConfigException(msg);
			}

			// Example: "40" passes, while "40px" throws NumberFormatException and is reported as
			// an invalid frame height.
			try
			{
				//check frame height
				if (m_folderMetaDataHeight!=null && m_folderMetaDataHeight.length() > 0)
					Integer.parseInt(m_folderMetaDataHeight);
			}
			catch(NumberFormatException nfe)
			{
				String msg = bundle.getString("MSG_ERROR_INVALID_FRAME_HEIGHT", LocaleService.getLocale());
				throw new TabConfigException(msg);
			}

			//the metadata form must be set when the metadata form is overridden
			if (this.isOverrideData())
			{
				// With overridedata true, an empty foldermetadatatemplate value fails here.
				formId = getFolderMetaDataTemplateId();
				if (formId == null || formId.length()==0)
				{
					String msg = bundle.getString("MSG_INFO_FORM_EMPTY", LocaleService.getLocale());
					msg = String.format(msg, getName(), folderPath);
					throw new TabConfigException(msg);
				}
			}

			//the content form must be set when the content form is overridden
			if (this.isOverrideContent())
			{
				// With overridecontent true, an empty foldercontenttemplate value fails here.
				formId = getFolderContentTemplateId();
				if (formId == null || formId.length()==0)
				{
					String msg = bundle.getString("MSG_CONTENT_FORM_EMPTY", LocaleService.getLocale());
					msg = String.format(msg, getName(), folderPath);
					throw new TabConfigException(msg);
				}
			}
		} 

		return b;
	}

	public String getFolderMetaDataFrameHeight()
	{
		return m_folderMetaDataHeight;
	}
}
