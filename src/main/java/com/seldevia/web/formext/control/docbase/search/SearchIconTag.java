/*
 * Renders an icon for a repository saved search or search template, with tooltip and alt text.
 * setControlProperties resolves the object id and type, looking the type up in the repository when
 * no type attribute is given. renderEnd then picks a shared or private image from the object's
 * world permit and resolves its themed URL. Lookup failures are logged and lead either to no icon
 * or to the private image. Localized fallback titles come from a lazily loaded bundle.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.databound.DatagridRowTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class SearchIconTag extends ControlTag {

    private String m_strSize = null;
    private String m_strObjectId = null;
    private String m_strObjectIdDatafield = null;
    private String m_strSearchType = null;
    private NlsResourceBundle m_nlsResourceBundle = null;

    /**
     * Prefix joined to the image file name before the theme resolver turns it into a resource
     * path.
     */
    private static final String SUB_ICON_URI = "icons/search/";
    private static final String ICON_SHARED_SAVED_SEARCH =
            "publicsavedsearch.gif";
    private static final String ICON_PRIVATE_SAVED_SEARCH =
            "privatesavedsearch.gif";
    private static final String ICON_SHARED_SEARCH_TEMPLATE =
            "publicsearchtemplate.gif";
    private static final String ICON_PRIVATE_SEARCH_TEMPLATE =
            "privatesearchtemplate.gif";
    /**
     * Bundle name built from this class's package, so the properties file must sit in the same
     * package.
     */
    private static final String NLS_BUNDLE = SearchIconTag.class.getPackage().
        getName() + ".SearchIconNlsProp";
    /**
     * These two type names are the only ones for which an icon is rendered.
     */
    private final static String SAVED_SEARCH_TYPE = "dm_smart_list";
    private final static String SEARCH_TEMPLATE_TYPE = "dmc_search_template";
    private final static String DEFAULT_CLASS = "defaultDocbaseIconStyle";

    public void setSize(String size) {
        m_strSize = size;
    }

    public void setObjectid(String id) {
        m_strObjectId = id;
    }

    public void setObjectiddatafield(String id) {
        m_strObjectIdDatafield = id;
    }
    
    public void setType(String type) {
        m_strSearchType = type;
    }

    /**
     * Resets every attribute and the cached bundle so a reused tag instance carries nothing over
     * from its previous use.
     */
    public void release() {
        super.release();
        m_nlsResourceBundle = null;
        m_strObjectId = null;
        m_strObjectIdDatafield = null;
        m_strSearchType = null;
        m_strSize = null;
    }

    protected Class getControlClass() {
        return SearchIcon.class;
    }

    protected boolean isDatafieldHandlerClass(Class klass) {
        return klass.equals(SearchIconTag.class);
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        SearchIcon objectIcon = (SearchIcon) control;

        if (m_strSize != null) {
            objectIcon.setSize(m_strSize);
        }

        // A datafield takes priority over a literal objectid; with neither set, the control keeps
        // the id it already had.
        if ((m_strObjectIdDatafield != null)
                && isDatafieldHandlerClass(SearchIconTag.class)) {
            objectIcon.setObjectId(resolveDatafield(m_strObjectIdDatafield));
        } else if (m_strObjectId != null) {
            objectIcon.setObjectId(m_strObjectId);
        }
        
        // An explicit type attribute skips the repository lookup; otherwise the type comes from
        // the object itself and is null if the lookup fails.
        String strSearchType = null; 
        if(m_strSearchType == null) {
        	strSearchType = getObjectType(objectIcon.getObjectId());
        }
        else {
        	strSearchType = m_strSearchType;	
        }
        
        // Any type other than the two search types is stored as null, which makes renderEnd output
        // nothing.
        if (!(SEARCH_TEMPLATE_TYPE.equals(strSearchType)) && !(SAVED_SEARCH_TYPE.equals(strSearchType)) )
        	objectIcon.setType(null);
        else 
        	objectIcon.setType(strSearchType);
       	
    }

	protected void renderEnd(JspWriter out) throws IOException {

		SearchIcon control = (SearchIcon) getControl();

		// Nothing is written, not even a placeholder, when the control is hidden or lacks a type
		// or id.
		if (!control.isVisible()|| control.getType() == null	|| control.getObjectId() == null) {
			return;
		}

		String iconImage = null;
		boolean isSpanRendered = false;
		String size = control.getSize();
		iconImage = getIconImage(control.getType(), control.getObjectId());

		// A null image means isValidObject rejected the id or type, so only the inspection-mode
		// placeholder may be drawn.
		if (iconImage != null) {
			String iconImageUrl = getIconImageUrl(iconImage);

			String titleText = getTitleText(iconImageUrl, iconImage );
			// set toolTip
			control.setToolTip(iconImage);
			// start new span here
			out.print("<span title='");
			out.print(titleText);
			out.print("'>");
			isSpanRendered = true;
			out.print("<img");
			out.print(" width=");
			out.print(size);
			out.print(" height=");
			out.print(size);
			// Falls back to the default icon style class when no CSS class is set.
			String styleClass = control.getCssClass();
			if (styleClass != null) {
				out.print(" class=");
				out.print(styleClass);
			} else {
				out.print(" class=");
				out.print(DEFAULT_CLASS);
			}
			String style = control.getCssStyle();

			if (style != null)
				out.print(" style='" + style + '\'');

			out.print(" src='");
			out.print(iconImageUrl);

			out.print("' border=0 alt='");
			out.print(titleText);
			out.print("'>");

			boolean isAllAccessibilitiesEnabled = AccessibilityService.isAllAccessibilitiesEnabled();

			// Passes the title to an enclosing datagrid row so the row can describe its data type.
			if (isAllAccessibilitiesEnabled) {
				DatagridRowTag parentTag = (DatagridRowTag) findAncestorWithClass(this, DatagridRowTag.class);
				if (parentTag != null) {
					parentTag.setRowDataTypeFromIcon(titleText);
				}
			}

		} else if (TestStepRecorder.isInspectionModeEnabled()) {
			StringBuffer code = new StringBuffer(15);
			// Size must be a decimal integer here, or parseInt throws NumberFormatException.
			int size2 = Integer.parseInt(size);
			renderUIValidationPlaceholderImage(code, size2, size2, true);
			out.print(code.toString());
		}

		// Closes the span only on the branch that opened it.
		if (isSpanRendered) {
			out.print("</span>");
		}
		
	}
    
	/**
	 * Uses the image's configured alt text when it has any non-blank text; otherwise falls back to
	 * a localized tip chosen by image name. The result is escaped for use inside single-quoted
	 * attributes.
	 */
	private String getTitleText(String iconImageUrl, String iconImage) {
		// get image tag from map
		String imageTag = ImageService.getAltText(iconImageUrl,	getForm().getPageContext(), getForm().getNlsClass());
		if (imageTag == null || imageTag.trim().length() == 0) {
			if (ICON_PRIVATE_SAVED_SEARCH.equals(iconImage)) {
				imageTag = getString("MSG_PRIVATE_SEARCH_TIP");
			} else if (ICON_SHARED_SAVED_SEARCH.equals(iconImage)) {
				imageTag = getString("MSG_SHARED_SEARCH_TIP");
			} else if (ICON_PRIVATE_SEARCH_TEMPLATE.equals(iconImage)) {
				imageTag = getString("MSG_PRIVATE_TEMPLATE_TIP");
			} else if (ICON_SHARED_SEARCH_TEMPLATE.equals(iconImage)) {
				imageTag = getString("MSG_SHARED_TEMPLATE_TIP");
			}
		}
		imageTag = SafeHTMLString.escapeAttribute(imageTag);
		return imageTag;
	}

	/**
	 * Maps type plus sharing to one of four images; for example a dm_smart_list with world permit
	 * 3 gives publicsavedsearch.gif, and with permit 1 privatesavedsearch.gif.
	 */
	private String getIconImage(String objectType, String objectId) {

    	String iconImage = null;

    	if (isValidObject(objectId, objectType)) {
			if (SAVED_SEARCH_TYPE.equals(objectType)) {
				iconImage = (isSharedSearch(objectId)) ? ICON_SHARED_SAVED_SEARCH: ICON_PRIVATE_SAVED_SEARCH;
			} else if (SEARCH_TEMPLATE_TYPE.equals(objectType)) {
				iconImage = (isSharedSearch(objectId)) ? ICON_SHARED_SEARCH_TEMPLATE :  ICON_PRIVATE_SEARCH_TEMPLATE;
			}
		}

		return iconImage;
	}

	private boolean isValidObject(String objectId, String objectType) {
		return (objectId != null && objectId.length() > 0 && objectType!= null && objectType.length() > 0
				&&  ((SAVED_SEARCH_TYPE.equals(objectType)) || (SEARCH_TEMPLATE_TYPE.equals(objectType))));
	}
	
    /**
     * A world permit of 3 or higher counts as shared. A DfException leaves the permit at 1, so the
     * object is shown as private. The session is released in finally on both paths.
     */
    private boolean isSharedSearch(String objectId) {
		IDfSession session = null;
    	IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    	int worldPermit = 1;
    	try {
    		session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
    		IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));
    		worldPermit = object.getWorldPermit();
    	} catch (DfException dfe) {
    		Trace.error( "Impossible to determine the Word Permit Level of the current object for the tag SearchIcon. Set value to private object. Caught: ", dfe);
    		worldPermit = 1;
    	} finally {
    		if (session != null) {
    			sessionManager.release(session);
    		}
    	}
    	return (worldPermit >= 3);
    }

    /**
     * Returns null when the object cannot be read, so setControlProperties stores a null type and
     * nothing is rendered.
     */
    private String getObjectType(String objectId) {
		String strResult = null;
    	IDfSession session = null;
    	IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    	try {
    		session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
    		IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));
    		strResult = object.getTypeName();
    	} catch (DfException dfe) {
    		Trace.error( "Impossible to determine the type of the current object for the tag SearchIcon. Caught: ", dfe);
    	} finally {
    		if (session != null) {
    			sessionManager.release(session);
    		}
    	}
    	return strResult;

	}
    /**
     * Resolves the file name against the current theme using the page context of the form.
     */
    private String getIconImageUrl(String imagePath) {

        String iconImageUrl = imagePath;

        if (iconImageUrl != null) {
            iconImageUrl = BrandingService.getThemeResolver().getResourcePath(
                    SUB_ICON_URI + iconImageUrl, getForm().getPageContext(),
                    false);
        }

        return iconImageUrl;
    }

    /**
     * Created on first use and cleared in release.
     */
    private NlsResourceBundle getNLSResourceBundle() {

        if (m_nlsResourceBundle == null) {
            m_nlsResourceBundle = new NlsResourceBundle(NLS_BUNDLE);
        }

        return m_nlsResourceBundle;
    }

    /**
     * Looks the key up for the current locale from LocaleService.
     */
    private String getString(String key) {
        return getNLSResourceBundle().getString(key, LocaleService.getLocale());
    }
}
