package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.formext.docbase.FolderUtil;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspWriter;

/**
 * Renders an object's primary folder path as a link to that folder, shortened unless showfullpath
 * is "true".
 */
public class PrimaryFolderPathLinkTag extends LinkTag {
		
	public PrimaryFolderPathLinkTag() {
		super();		
	}
	
	/**
	 * @see com.seldevia.web.form.control.LinkTag#getControlClass()
	 */
	protected Class getControlClass() {
		return primaryFolderPathLinkClass == null
		? primaryFolderPathLinkClass = class$("com.seldevia.web.formext.control.docbase.PrimaryFolderPathLink")
		: primaryFolderPathLinkClass;
	}

	protected boolean isDatafieldHandlerClass(Class c) {
		// Always true, so a datafield, when given, is always resolved.
		return true;
	}
	
	/**
	 * The tag handler class is stateful.  The Control counterpart is assumed to be stateless.
	 * This method will reset the stateful data, so the tag handler class variables will be at
	 * the default values when a new instance is used.
	 *
	 */
	public void release() {			
		// call base class implementation, just in case
		super.release();
		
		// reset the data member(s) declared by this class
		m_fShowFullPath = false;
	}
	
	/**
	 * Sets whether the tag shows the full path of the primary folder or a shortened path.
	 * @param sShowFullPath "true" to show the full path; otherwise the shortened path is shown
	 */
	public void setShowfullpath(String sShowFullPath) {
		// Only "true", in any case, sets the flag. null or any other text leaves the shortened
		// path.
		m_fShowFullPath = Boolean.valueOf(sShowFullPath).booleanValue();
	}
	
	/**
	 * @see com.seldevia.web.form.control.LinkTag#setControlProperties(Control)
	 */
	protected void setControlProperties(Control c)
	{
		super.setControlProperties(c);		
		PrimaryFolderPathLink primaryFolderPathLink = (PrimaryFolderPathLink) c;
		// The link starts disabled with an empty label and stays that way when the datafield is
		// missing or resolves to null.
		primaryFolderPathLink.setEnabled(false);
		primaryFolderPathLink.setLabel("");
		
		String strObjectId;
		// now, fill label with real value
		String strDatafield = getDatafield();
		if (strDatafield != null && isDatafieldHandlerClass(primaryFolderPathLinkTagClass == null ? primaryFolderPathLinkTagClass = class$("com.seldevia.web.formext.control.docbase.PrimaryFolderPathLinkTag") : primaryFolderPathLinkTagClass))
		{
			strObjectId = resolveDatafield(strDatafield);
			if (strObjectId != null)
			{
				// cabinet ids start with "0c"
				if (strObjectId.startsWith("0c"))
				{
					primaryFolderPathLink.setLabel("/");
				}
				
				//set Primary Folder properties to use in rendering link
				primaryFolderPathLink.setPrimaryFolderProperties(strObjectId);
				String strFolderPath = primaryFolderPathLink.getPrimaryFolderPath();

				//Do not enable hyperlink if click on link is not allowed.
				if (strFolderPath != null) {
					if (primaryFolderPathLink.isBrowseAllowed())
						primaryFolderPathLink.setEnabled(true);				
	
					if (m_fShowFullPath )
					{
						primaryFolderPathLink.setLabel(strFolderPath);
					} else
					{
						primaryFolderPathLink.setLabel(formatFolderPath(strFolderPath, primaryFolderPathLink));
					}
				}			
			}			
		}		
	}


	protected void renderEnd(JspWriter out) throws IOException {		
		
	}

	protected void renderStart(JspWriter out) throws IOException {
		PrimaryFolderPathLink primaryFolderPathLink = (PrimaryFolderPathLink) getControl();
		
		// Added before the visibility check, so the event argument is always present. It is ""
		// when no folder resolved.
		addEventArg("objectId", primaryFolderPathLink.getPrimaryFolderId());
	
		if (!primaryFolderPathLink.isVisible()) {
			return;
		}
		boolean isEnabled = primaryFolderPathLink.isEnabled();
		StringBuffer buf = new StringBuffer(256);
		
		String strLinkLabel = primaryFolderPathLink.getLabel();
		strLinkLabel = FolderUtil.formatFolderPath(strLinkLabel);
		// A label that formats to null or empty renders nothing at all.
		if (strLinkLabel == null || strLinkLabel.length() == 0){
			return;
		}
		String strClass = primaryFolderPathLink.getCssClass();
		String strStyle = primaryFolderPathLink.getCssStyle();
		if(isEnabled) {
			super.renderStartToolTip(out);
			buf.append("<a ");
			renderEventHREF(buf, "onclick");
			if(strClass != null)
				buf.append(" class=").append(strClass);
			if(strStyle != null)
				buf.append(" style='").append(strStyle).append('\'');
			buf.append('>');
			
			buf.append(formatText(strLinkLabel));
			buf.append("</a>");
			out.print(buf.toString());
			super.renderEndToolTip(out);
			return;
		} else {
			buf.append(" <span ");
			if(strClass != null)
				buf.append(" class=").append(strClass);
			if(strStyle != null)
				buf.append(" style='").append(strStyle).append('\'');
			buf.append('>');
			
			buf.append(formatText(strLinkLabel));
			buf.append("</span>");
			out.print(buf.toString());
			return;
		}
	}


	/**
	 * Abbreviates the given folder path so that it fits in one line.
	 * A path with at most MAX_FOLDERS_SHOWN components is returned unchanged.
	 * Otherwise the tooltip of the link is set to the full folder path and the path is shown as
	 * /folder1/folder2/.../folder_n-1/folder_n, i.e. MAX_FOLDERS_AT_FRONT leading and
	 * MAX_FOLDERS_AT_BACK trailing folders.
	 *
	 * @param strFolderPath The string of the folder that should be formatted so it will fit within display space.
	 * @return String representing the formatted folder path.
	 */
	private String formatFolderPath(String strFolderPath, Control linkControl)
	{
		// STR_DELIMITER is a set of characters, so both '/' and '\' split the path, and empty
		// parts are dropped. "/a//b" gives two tokens.
		StringTokenizer strTokenizerDelimeter = 
			new StringTokenizer(strFolderPath, STR_DELIMITER, false);
		
		StringBuffer sbTrimmedFolderPath = new StringBuffer(strFolderPath.length());
		
		// MAX_FOLDERS_SHOWN is 4. "/a/b/c/d" is kept as it is, while "/a/b/c/d/e/f" becomes
		// "/a/b/.../e/f".
		if (strTokenizerDelimeter.countTokens() <= PrimaryFolderPathLinkTag.MAX_FOLDERS_SHOWN)
		{
			// An unshortened path keeps its original separators. A shortened one is rebuilt with
			// '/' only.
			sbTrimmedFolderPath.append(strFolderPath);
		}
		else
		{
			// The full path is set as the tooltip only when the path is shortened.
			linkControl.setToolTip(strFolderPath);
			
			int nItemsAdded = 0;
			while (strTokenizerDelimeter.hasMoreTokens())
			{
				// display the leading levels of folders
				// and/or trailing levels of folders
				if (nItemsAdded < PrimaryFolderPathLinkTag.MAX_FOLDERS_AT_FRONT)
				{				
					sbTrimmedFolderPath.append('/').append(strTokenizerDelimeter.nextToken());
					nItemsAdded++;
					
					// show the explicit ellipse mark to show truncated display of the path
					if (nItemsAdded == PrimaryFolderPathLinkTag.MAX_FOLDERS_AT_FRONT)
					{
						sbTrimmedFolderPath.append("/...");
						// The extra increment takes the count past MAX_FOLDERS_AT_FRONT, so the
						// ellipsis is written once and this branch is not entered again.
						nItemsAdded++;
					}
				}
				// the number of tokens left is less than the max allowable value
				else if (strTokenizerDelimeter.countTokens() <= PrimaryFolderPathLinkTag.MAX_FOLDERS_AT_BACK)
				{
					// countTokens counts only the tokens not yet read, so exactly the last
					// MAX_FOLDERS_AT_BACK folders are appended.
					sbTrimmedFolderPath.append('/').append(strTokenizerDelimeter.nextToken());
				}
				else
				{
					// do not show the folder path.
					strTokenizerDelimeter.nextToken();
				}
				
			}		// end while
		}			// end else
		
		
		return sbTrimmedFolderPath.toString();	
		
	}
	
	/*
	 * The following static values are declared for defining
	 * the behavior of formatting a folder path.
	 */
	private static final int MAX_FOLDERS_AT_FRONT = 2;
	private static final int MAX_FOLDERS_AT_BACK = 2;
	private boolean m_fShowFullPath = false;

	/* 
	* if the folder has at most this many levels of folder,
	* the path is displayed as is without transformation
	* otherwise, the path is displayed in the format that shows
	* MAX_FOLDERS_SHOWN folders of levels.
	*/
	private static final int MAX_FOLDERS_SHOWN =  
	PrimaryFolderPathLinkTag.MAX_FOLDERS_AT_FRONT + PrimaryFolderPathLinkTag.MAX_FOLDERS_AT_BACK;
	
    /**
     * Two separator characters, '/' and '\', not a two-character string.
     */
    private static final String STR_DELIMITER = "/\\";
    
	static Class primaryFolderPathLinkClass;
	static Class primaryFolderPathLinkTagClass;

	/**
	 * Loads the named class, for the class fields above.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
