/*
 * Turns a tag's attributes and datafield bindings into a DocbaseIcon control, then writes that
 * control as an img element with an optional small overlay image. setControlProperties resolves
 * type, format and the virtual document, assembly, replica, reference and folder-link flags onto
 * the control, and renderEnd reads those flags to choose the icon. Icon URLs come from the theme
 * resolver: a format icon first, then type icons walking up the repository type hierarchy through
 * a session that is released afterwards, then an unknown-type image. A static per-docbase cache,
 * filled on first use from configuration, lists types whose type icon wins over the other flags.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.DatagridRowTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspWriter;

public class DocbaseIconTag extends ControlTag
{
    /**
     * Clears size, type, format and the virtual document and assembly datafield names before the
     * tag instance is reused.
     */
    public void release()
    {
        super.release();
        m_strSize = null;
        m_strType = null;
        m_strFormat = null;
        m_strTypeDatafield = null;
        m_strFormatDatafield = null;
        m_strLinkcntDatafield = null;
        m_strIsvirtualdocDatafield = null;
        m_strAssembledfromDatafield = null;
        m_strIsfrozenassemblyDatafield = null;
    }

    public void setType(String strValue)
    {
        m_strType = strValue;
    }

    public void setFormat(String strValue)
    {
        m_strFormat = strValue;
    }

    /**
     * When set and datafield handling is on, the value resolved from this datafield replaces the
     * literal type given to setType.
     */
    public void setTypedatafield(String strValue)
    {
        m_strTypeDatafield = strValue;
    }

    public void setFormatdatafield(String strValue)
    {
        m_strFormatDatafield = strValue;
    }

    public void setLinkcntdatafield(String strValue)
    {
        // Resolved in setVDMProperties, where a numeric value above 0.6, such as "1", marks the
        // icon as a virtual document.
        m_strLinkcntDatafield = strValue;
    }

    public void setIsvirtualdocdatafield(String strValue)
    {
        m_strIsvirtualdocDatafield = strValue;
    }

    public void setAssembledfromdatafield(String strValue)
    {
        m_strAssembledfromDatafield = strValue;
    }

    public void setIsfrozenassemblydatafield(String strValue)
    {
        m_strIsfrozenassemblyDatafield = strValue;
    }

    /**
     * The resolved value counts as true when it parses to a number above zero or equals "t" or
     * "true" in any case.
     */
    public void setIsreplicadatafield(String strValue)
    {
        m_strIsReplicaDatafield = strValue;
    }

    public void setIsreferencedatafield(String strValue)
    {
        m_strIsReferenceDatafield = strValue;
    }

    /**
     * The resolved value is treated as a comma-separated list, and more than one entry makes
     * renderEnd draw the link overlay.
     */
    public void setFolderiddatafield(String strValue)
    {
        m_strFolderIdDatafield = strValue;
    }

    public void setSize(String strValue)
    {
        m_strSize = strValue;
    }

    protected Class getControlClass()
    {
        return DocbaseIcon.class;
    }

    /**
     * setControlProperties always passes DocbaseIconTag.class, so a subclass override returning
     * false makes it skip the type, format, assembly, frozen, replica, reference and folder
     * datafields; setVDMProperties does not consult this check.
     */
    protected boolean isDatafieldHandlerClass(Class cls)
    {
        return cls.equals(DocbaseIconTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseIcon icon = (DocbaseIcon)control;
        if(m_strSize != null)
            icon.setSize(m_strSize);
        // A datafield wins over the literal attribute: once the datafield name is set and handled,
        // the literal type is not used even if the resolved value is empty.
        if(m_strTypeDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
            icon.setType(resolveDatafield(m_strTypeDatafield));
        else
        if(m_strType != null)
            icon.setType(m_strType);
        if(m_strFormatDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
            icon.setFormat(resolveDatafield(m_strFormatDatafield));
        else
        if(m_strFormat != null)
            icon.setFormat(m_strFormat);
        String strFormat = icon.getFormat();
        // strType is only assigned inside the condition when the format is empty. Example: format
        // "pdf" calls setVDMProperties without reading the type; an empty format with type
        // "dm_document" calls it; type "dm_folder" or a subtype of it skips it, leaving the
        // virtual document flag unchanged.
        String strType = null;
        // Virtual document properties apply only to objects that are not folders
        if((strFormat != null && strFormat.length() > 0) || ((strType = icon.getType()) != null && strType.length() > 0 && !strType.equalsIgnoreCase("dm_folder") && !TypeUtil.isSubtypeOf(strType, "dm_folder")))
            setVDMProperties(control);
        if(m_strAssembledfromDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
        {
            String strData = resolveDatafield(m_strAssembledfromDatafield);
            // Any valid, non-null object id in the assembled-from value marks the icon as an
            // assembly.
            DfId dfIdData = new DfId(strData);
            if(dfIdData.isObjectId() && !dfIdData.isNull())
                icon.setIsAssembly(true);
        }
        if(m_strIsfrozenassemblyDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
        {
            String strData = resolveDatafield(m_strIsfrozenassemblyDatafield);
            if(strData != null && strData.length() > 0)
            {
                // Numbers above zero or "t"/"true" mean frozen, so "1" and "T" are true, while
                // "0", "-1" and "yes" are false.
                boolean bIsFrozenAssembly = false;
                try
                {
                    double dValue = Double.parseDouble(strData);
                    if(dValue > 0.0D)
                        bIsFrozenAssembly = true;
                }
                catch(NumberFormatException nfe)
                {
                    if(strData.equalsIgnoreCase("t") || strData.equalsIgnoreCase("true"))
                        bIsFrozenAssembly = true;
                }
                finally
                {
                    // The assembly flag is only raised here, never cleared, so a false frozen
                    // value keeps an assembly flag already set from the assembled-from datafield;
                    // the frozen flag itself is written either way.
                    if(bIsFrozenAssembly)
                        icon.setIsAssembly(bIsFrozenAssembly);
                    icon.setIsFrozenAssembly(bIsFrozenAssembly);
                }
            }
        }
        if(m_strIsReplicaDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
        {
            String strData = resolveDatafield(m_strIsReplicaDatafield);
            if(strData != null && strData.length() > 0)
            {
                // Same parsing rule as the frozen check; an empty or null value leaves the replica
                // flag untouched.
                boolean bIsReplica = false;
                try
                {
                    double dValue = Double.parseDouble(strData);
                    if(dValue > 0.0D)
                        bIsReplica = true;
                }
                catch(NumberFormatException nfe)
                {
                    if(strData.equalsIgnoreCase("t") || strData.equalsIgnoreCase("true"))
                        bIsReplica = true;
                }
                finally
                {
                    icon.setIsReplica(bIsReplica);
                }
            }
        }
        if(m_strIsReferenceDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
        {
            String strData = resolveDatafield(m_strIsReferenceDatafield);
            // Only null is skipped here: an empty string fails the number parse, is not "t" or
            // "true", and so sets the reference flag to false.
            if(strData != null)
            {
                boolean bIsReference = false;
                try
                {
                    double dValue = Double.parseDouble(strData);
                    if(dValue > 0.0D)
                        bIsReference = true;
                }
                catch(NumberFormatException nfe)
                {
                    if(strData.equalsIgnoreCase("t") || strData.equalsIgnoreCase("true"))
                        bIsReference = true;
                }
                finally
                {
                    icon.setIsReference(bIsReference);
                }
            }
        }
        if(m_strFolderIdDatafield != null && isDatafieldHandlerClass(DocbaseIconTag.class))
        {
            String strData = resolveDatafield(m_strFolderIdDatafield);
            // The link count is the number of comma-separated tokens, so "a,b" gives 2 and ""
            // gives 0.
            icon.setFolderIdLinkCount((new StringTokenizer(strData, ",")).countTokens());
        }
    }

    protected void renderEnd(JspWriter writer)
        throws IOException
    {
        DocbaseIcon icon = (DocbaseIcon)getControl();
        String strAltText = "";
        if(!icon.isVisible())
            return;
        StringBuffer sbOut = new StringBuffer(150);
        // Any size other than 16 or 32, including an unparseable one, falls back to 16; for
        // example "24" renders at 16.
        int nIconSize = 0;
        try
        {
            nIconSize = Integer.parseInt(icon.getSize());
        }
        catch(Exception ignore) { }
        if(nIconSize != 16 && nIconSize != 32)
            nIconSize = 16;
        String strIconUrl;
        // Icon priority is a type on the always-show list first, then the virtual document, frozen
        // assembly and assembly images (type names vdoc, fdoc, adoc), and only then the format and
        // type lookup.
        if(shouldShowTypeIcon(icon.getType()))
            strIconUrl = getIconImageUrl(getForm(), null, icon.getType(), nIconSize);
        else
        if(icon.isVirtualDocument())
            strIconUrl = getIconImageUrl(getForm(), null, "vdoc", nIconSize);
        else
        if(icon.isFrozenAssembly())
            strIconUrl = getIconImageUrl(getForm(), null, "fdoc", nIconSize);
        else
        if(icon.isAssembly())
            strIconUrl = getIconImageUrl(getForm(), null, "adoc", nIconSize);
        else
            strIconUrl = getIconImageUrl(getForm(), icon.getFormat(), icon.getType(), nIconSize);
        String sSize = Integer.toString(nIconSize);
        // Overlay priority is replica, then reference, then a folder-link count above one; only
        // the first match is shown.
        String strOverlayIconUrl = null;
        // Overlay icons are only shown at the small size
        if(nIconSize == 16)
            if(icon.isReplica())
            {
                // Uses the same file-versus-folder test as setControlProperties: a format, or a
                // non-folder type, picks the file replica overlay.
                String strFormat = icon.getFormat();
                String strType = null;
                String strReplicaIcon = null;
                if((strFormat != null && strFormat.length() > 0) || ((strType = icon.getType()) != null && strType.length() > 0 && !strType.equalsIgnoreCase("dm_folder") && !TypeUtil.isSubtypeOf(strType, "dm_folder")))
                    strReplicaIcon = "file-replica.gif";
                else
                    strReplicaIcon = "folder-replica.gif";
                strOverlayIconUrl = BrandingService.getThemeResolver().getResourcePath(("icons/overlay/" + strReplicaIcon), getForm().getPageContext(), false);
            } else
            if(icon.isReference())
                strOverlayIconUrl = BrandingService.getThemeResolver().getResourcePath("icons/overlay/shortcut.gif", getForm().getPageContext(), false);
            else
            if(icon.getFolderIdLinkCount() > 1)
                strOverlayIconUrl = BrandingService.getThemeResolver().getResourcePath("icons/overlay/link.gif", getForm().getPageContext(), false);
        // The alt and title text is looked up from the chosen icon URL and escaped for the
        // attribute, and the CSS class falls back to defaultDocbaseIconStyle when the control has
        // none.
        if(strIconUrl != null)
        {
            sbOut.append("<img");
            sbOut.append(" width='").append(sSize).append("' height='").append(sSize).append("'");
            sbOut.append(renderNameAndId(getControl()));
            String strCssClass = icon.getCssClass();
            if(strCssClass != null)
                sbOut.append(" class='").append(strCssClass);
            else
                sbOut.append(" class='").append("defaultDocbaseIconStyle");
            sbOut.append("'");
            String strCssStyle = icon.getCssStyle();
            if(strCssStyle != null)
                sbOut.append(" style='").append(strCssStyle).append('\'');
            sbOut.append(" src='").append(strIconUrl).append("' border='0'");
            strAltText = ImageService.getAltText(strIconUrl, getForm().getPageContext(), getForm().getNlsClass());
            sbOut.append(" alt='").append(SafeHTMLString.escapeAttribute(strAltText)).append('\'');
            sbOut.append(" title='").append(SafeHTMLString.escapeAttribute(strAltText)).append('\'');
            sbOut.append(" />");
            if(strOverlayIconUrl != null)
            {
                sbOut.append("<img");
                // The overlay gets an empty alt so screen readers treat it as decorative.
                sbOut.append(" class='").append(OVERLAY_CLASS);
                sbOut.append("' src='").append(strOverlayIconUrl).append("'");
                sbOut.append(" alt=''");
                sbOut.append(" />");
            }
            writer.print(sbOut.toString());
        } else
        {
            // With no icon URL an empty div of the same pixel size is written so the surrounding
            // layout keeps its spacing, and the overlay is dropped.
            sbOut.append("<div style='");
            sbOut.append("width:");
            sbOut.append(sSize);
            sbOut.append("px;");
            sbOut.append("height:");
            sbOut.append(sSize);
            sbOut.append("px;");
            sbOut.append("'></div>");
            writer.print(sbOut.toString());
            if(Trace.CONTROLTAG)
                Trace.println(getClass() + " missing icon, format = " + icon.getFormat() + " type=" + icon.getType() + " size=" + nIconSize);
        }
        // When accessibility is on, the alt text is handed to an enclosing datagrid row, if any;
        // it is still empty when no icon image was written.
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            DatagridRowTag tag = (DatagridRowTag)findAncestorWithClass(this, DatagridRowTag.class);
            if(tag != null)
                tag.setRowDataTypeFromIcon(strAltText);
        }
    }

    /**
     * Static form of the renderEnd choice for callers holding the flags as booleans: the same
     * priority applies, and any special case clears the format so the lookup goes by type alone.
     */
    static String getIconImageUrl(Form form, String strFormat, String strType, boolean isVdoc, boolean isAssembly, boolean isFrozenAssembly, int nIconSize)
    {
        if(shouldShowTypeIcon(strType))
            strFormat = null;
        else
        if(isVdoc)
        {
            strType = "vdoc";
            strFormat = null;
        } else
        if(isFrozenAssembly)
        {
            strType = "fdoc";
            strFormat = null;
        } else
        if(isAssembly)
        {
            strType = "adoc";
            strFormat = null;
        }
        return getIconImageUrl(form, strFormat, strType, nIconSize);
    }

    /**
     * Tries the format icon first, then the type icon, then each supertype reported by the
     * repository until a path is found. For example, a type "my_doc" with no image whose supertype
     * "dm_document" has one resolves to t_dm_document_16.gif. The session is released in finally,
     * and repository errors are rethrown unchecked.
     */
    static String getIconImageUrl(Form form, String strFormat, String strType, int nIconSize)
    {
        String strIconImage = null;
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            iconLookup:
            {
                if(strFormat != null && strFormat.length() != 0)
                    strIconImage = resolveFormatIconImage(form, strFormat, nIconSize);
                if(strIconImage == null && strType != null && strType.length() != 0)
                {
                    String curType = strType;
                    strIconImage = resolveTypeIconImage(form, curType, nIconSize);
                    // Walk up the type hierarchy until a type icon is found
                    do
                    {
                        IDfType iDfType;
                        // The walk stops when an image is found, the supertype name is empty, or
                        // the repository returns no type.
                        if(strIconImage != null || curType == null || curType.length() == 0)
                            break;
                        iDfType = session.getType(curType);
                        if(iDfType == null)
                            break;
                        curType = iDfType.getSuperName();
                        if(curType != null && curType.length() != 0)
                            strIconImage = resolveTypeIconImage(form, curType, nIconSize);
                    } while(true);
                }
                if(strIconImage == null)
                {
                    // Falls back to the unknown image; the labelled break skips the 16-pixel
                    // fallback once the 32-pixel one is chosen.
                    if(nIconSize == 32)
                    {
                        strIconImage = BrandingService.getThemeResolver().getResourcePath("icons/type/t_unknown_32.gif", form.getPageContext(), false);
                        break iconLookup;
                    }
                    strIconImage = BrandingService.getThemeResolver().getResourcePath("icons/type/t_unknown_16.gif", form.getPageContext(), false);
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get icon image", dfe);
        }
        finally
        {
            if(session != null)
                sessionMgr.release(session);
        }
        return strIconImage;
    }

    /**
     * Builds icons/type/t_<type>_<size>.gif, for example t_dm_document_32.gif at size 32, and
     * every size other than 32 uses the _16 file. A null path from the resolver is what the
     * supertype walk treats as not found.
     */
    private static String resolveTypeIconImage(Form form, String type, int nIconSize)
    {
        String strIconImage = null;
        if(nIconSize == 32)
            strIconImage = BrandingService.getThemeResolver().getResourcePath(("icons/type/t_" + type + "_32.gif"), form.getPageContext(), false);
        else
            strIconImage = BrandingService.getThemeResolver().getResourcePath(("icons/type/t_" + type + "_16.gif"), form.getPageContext(), false);
        return strIconImage;
    }

    /**
     * Same naming as the type lookup but under icons/format/ with an f_ prefix, for example
     * f_pdf_16.gif.
     */
    private static String resolveFormatIconImage(Form form, String format, int nIconSize)
    {
        String strIconImage = null;
        if(nIconSize == 32)
            strIconImage = BrandingService.getThemeResolver().getResourcePath(("icons/format/f_" + format + "_32.gif"), form.getPageContext(), false);
        else
            strIconImage = BrandingService.getThemeResolver().getResourcePath(("icons/format/f_" + format + "_16.gif"), form.getPageContext(), false);
        return strIconImage;
    }

    /**
     * Membership test against the current docbase's cached always-show list.
     */
    private static boolean shouldShowTypeIcon(String strType)
    {
        String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        List<String> shouldShowTypeIconList = getShouldShowTypeIconList(strDocbase);
        if(shouldShowTypeIconList.contains(strType))
            return true;
        else
            return false;
    }

    /**
     * Synchronized so only one thread builds a docbase's list. The empty list is stored in the map
     * before it is filled, so whatever the first call gathers is what later calls for that docbase
     * return, which is nothing if the config element is absent or the session fails.
     */
    private static synchronized List<String> getShouldShowTypeIconList(String strDocbase)
    {
        List<String> list = g_shouldShowTypeIconMap.get(strDocbase);
        if(list == null)
        {
            list = new ArrayList<String>();
            g_shouldShowTypeIconMap.put(strDocbase, list);
            IConfigElement elIcon = ConfigService.getConfigLookup().lookupElement("application.docbaseicon", new Context());
            if(elIcon != null)
            {
                IDfSessionManager sessionMgr;
                IDfSession session;
                sessionMgr = SessionManagerHttpBinding.getSessionManager();
                session = null;
                try
                {
                    session = sessionMgr.getSession(strDocbase);
                    // Each configured type is listed together with all of its subtypes
                    for(Iterator itxTypes = elIcon.getChildElements("always-show-type-icon"); itxTypes.hasNext();)
                    {
                        IConfigElement el = (IConfigElement)itxTypes.next();
                        list.add(el.getValue());
                        try
                        {
                            // Each configured type is added before its subtypes are fetched, so a
                            // data dictionary error for one type loses only its subtypes and the
                            // loop continues.
                            List listPossibleSubtypes = DataDictionaryUtil.getPossibleObjectTypes(session, el.getValue());
                            String strSubtype;
                            // The loop's update clause adds each subtype after the body reads it.
                            for(Iterator itxSubtypes = listPossibleSubtypes.iterator(); itxSubtypes.hasNext(); list.add(strSubtype))
                                strSubtype = (String)itxSubtypes.next();

                        }
                        catch(DfException dfe)
                        {
                            Trace.error("DocbaseIconTag: problem with fetching subtypes of " + el.getValue(), dfe);
                        }
                    }

                }
                catch(DfException dfe)
                {
                    Trace.error("DocbaseIconTag: problem with fetching session", dfe);
                }
                finally
                {
                    if(session != null)
                        sessionMgr.release(session);
                }
            }
        }
        return list;
    }

    /**
     * Starts from the control's current flag and only ever sets it. A link count above 0.6 marks a
     * virtual document, so "1" does and "0" does not. Otherwise the is-virtual-doc value counts if
     * DfUtil.toBoolean accepts it or it parses to a number above 0.6. Parse errors are swallowed
     * and leave the flag as it was.
     */
    private void setVDMProperties(Control control)
    {
        DocbaseIcon icon = (DocbaseIcon)control;
        boolean isVdoc = icon.isVirtualDocument();
        if(m_strLinkcntDatafield != null && m_strLinkcntDatafield.length() > 0)
            try
            {
                String linkCount = resolveDatafield(m_strLinkcntDatafield);
                if(linkCount != null && Double.parseDouble(linkCount) > 0.59999999999999998D)
                    isVdoc = true;
            }
            catch(Exception exception) { }
        if(!isVdoc && m_strIsvirtualdocDatafield != null && m_strIsvirtualdocDatafield.length() > 0)
        {
            String isVirtualDoc = resolveDatafield(m_strIsvirtualdocDatafield);
            if(isVirtualDoc != null && DfUtil.toBoolean(isVirtualDoc))
                isVdoc = true;
            else
                try
                {
                    if(isVirtualDoc != null && Double.parseDouble(isVirtualDoc) > 0.59999999999999998D)
                        isVdoc = true;
                }
                catch(Exception exception1) { }
        }
        icon.setIsVirtualDocument(isVdoc);
    }

    private String m_strSize;
    private String m_strType;
    private String m_strTypeDatafield;
    private String m_strFormat;
    private String m_strFormatDatafield;
    private String m_strLinkcntDatafield;
    private String m_strIsvirtualdocDatafield;
    private String m_strAssembledfromDatafield;
    private String m_strIsfrozenassemblyDatafield;
    private String m_strIsReplicaDatafield;
    private String m_strIsReferenceDatafield;
    private String m_strFolderIdDatafield;
    /**
     * Per-docbase cache of always-show type names, shared by every tag instance and filled by
     * getShouldShowTypeIconList.
     */
    private static Map<String, List<String>> g_shouldShowTypeIconMap = new Hashtable<String, List<String>>();
    private static final String TYPE_ICON_PATH = "icons/type/";
    private static final String FORMAT_ICON_PATH = "icons/format/";
    private static final String OVERLAY_ICON_PATH = "icons/overlay/";
    private static final String ICON_UNKNOWN_16 = "t_unknown_16.gif";
    private static final String ICON_UNKNOWN_32 = "t_unknown_32.gif";
    private static final String ICON_FOLDER_REPLICA_16 = "folder-replica.gif";
    private static final String ICON_FILE_REPLICA_16 = "file-replica.gif";
    private static final String ICON_REFERENCE_16 = "shortcut.gif";
    private static final String ICON_LINK_16 = "link.gif";
    private static final String DEFAULT_CLASS = "defaultDocbaseIconStyle";
    /**
     * CSS class given to the overlay img.
     */
    private static final String OVERLAY_CLASS = "docbaseIconOverlay";
    private static final String ALWAYS_SHOW_TYPE_ICON = "always-show-type-icon";
    private static final String DOCBASE_ICON = "application.docbaseicon";
}
