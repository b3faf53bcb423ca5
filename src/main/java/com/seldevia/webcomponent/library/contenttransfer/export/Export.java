package com.seldevia.webcomponent.library.contenttransfer.export;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ExportProcessor;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;
import com.seldevia.webcomponent.library.contenttransfer.SysobjectContentTransferComponent;
import com.seldevia.webcomponent.library.renditions.RenditionService;

/**
 * Export component: exports the content of one sysobject when invoked via its container. The
 * format exported is the one asked for ("format" or "contentType" argument), otherwise the
 * user's preferred view rendition when the object has it, otherwise the primary content.
 */
public class Export extends SysobjectContentTransferComponent
{
    private String m_contentType;
    private String m_pageModifier;

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        // "format" wins over "contentType"; an empty value counts as absent.
        m_contentType = arguments.get("format");
        if (m_contentType == null || m_contentType.length() == 0)
        {
            m_contentType = arguments.get("contentType");
        }
        if (m_contentType == null || m_contentType.length() == 0)
        {
            // Only without an explicit format: start from the primary content type, which
            // resetContentType may replace with the preferred rendition.
            m_contentType = getObjectContentType();
            resetContentType();
        }
        m_pageModifier = arguments.get("pageModifier");
        // Runs after m_contentType is settled, so the icon shows the format actually exported.
        initHeaderControls();
    }

    protected void initHeaderControls()
    {
        ((DocbaseObject)getControl("object", DocbaseObject.class)).setObjectId(getObjectId());
        DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
        icon.setFormat(m_contentType);
        icon.setType(getObjectType());
    }

    /**
     * Switches to the preferred view rendition of the user for this object type and format, when
     * the object has that rendition.
     */
    protected void resetContentType()
    {
        PreferredRenditionsService service = PreferredRenditionsService.getInstance();
        // With preferred renditions disabled the primary content type stays.
        if (!service.isPreferredRenditionsEnabled())
            return;
        // The setting is looked up by the primary content type, not by a format already chosen.
        PreferredRenditionsService.ViewRenditionSetting setting = service.getViewRenditionSetting(getObjectType(), getObjectContentType());
        if (setting == null)
            return;
        String renditionFormat = setting.getRenditionFormat();
        // Switches only to a named rendition this object has, so a format the object lacks is not
        // chosen here.
        if (renditionFormat != null && renditionFormat.length() > 0
            && RenditionService.getInstance().isRenditionExist(getObjectId(), renditionFormat))
        {
            m_contentType = renditionFormat;
        }
    }

    /**
     * Parameterizes the export processor.
     */
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor processor = createServiceProcessor();
        // Any other processor is returned without parameters.
        if (processor instanceof ExportProcessor)
        {
            ExportProcessor proc = (ExportProcessor)processor;
            proc.setObjectId(getObjectId());
            proc.setFormat(m_contentType);
            proc.setPageModifier(m_pageModifier);
            // A virtual document exports its descendants too.
            proc.setDownloadDescendants(isObjectVirtualDoc());
            proc.setObjectAssemblyDoc(isObjectAssemblyDoc());
            proc.setVirtualDocRootObjectId(getVirtualDocumentRootObjectId());
            proc.setVirtualDocNodeId(getVirtualDocumentNodeId());
        }
        return processor;
    }
}
