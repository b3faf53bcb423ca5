package com.seldevia.webcomponent.library.imaging.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Container;

public class ViewerContainer extends Container
{
    protected static final String DAEJA_VIEWER = "daejaviewer";
    protected static final String PDF_VIEWER = "pdfviewer";
    protected static final String BRAVA_VIEWER = "bravaviewer";
    
    private String m_strObjectId = "";
    
    /**
     * @see com.seldevia.web.formext.component.Container#onInit
     */    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
        //Retrieve default viewer configuration setting which has the value of value web component.
        String viewerId = lookupString("defaultviewer");    
        // Falls back to the Daeja viewer when no defaultviewer setting is configured.
        if (viewerId == null) 
        {
            viewerId = DAEJA_VIEWER; //defaults to Daeja viewer
        }
        
        //Check if the selected viewer is PDF viewer.  If so, change the viewer Id.
        String strPDFViewer = lookupString(PDF_VIEWER);
        String strContentType = args.get("contentType");        
        // The configured pdfviewer overrides the default only when contentType is "pdf" in any
        // case. A missing contentType never matches, because equalsIgnoreCase is called on the
        // literal.
        if ((strPDFViewer != null) && ("pdf".equalsIgnoreCase(strContentType)))
        {
            viewerId = strPDFViewer;
        }
    
        // Id and name are kept identical here and in every onClick handler.
        setContainedComponentId(viewerId);
        setContainedComponentName(viewerId);
        
        String[] componentArgs = args.getValues("componentArgs");        
        // The first componentArgs value is required here, because the objectId is decoded from it.
        ArgumentList arg = ArgumentList.decode(componentArgs[0]);
        String objectId = arg.get("objectId");
        // Copied into args so the contained viewer receives objectId as a plain argument, which is
        // what ImageViewer.initParams reads.
        args.add("objectId", objectId);
        // Kept so the onClick handlers can pass the same objectId to whichever viewer they switch
        // to.
        m_strObjectId = objectId;
        setContainedComponentArgs(args);
        setContainedComponentPage("start");    
    }
    
    /**
     * Invoked when Daeja viewer is clicked.
     * Change the contained component id.     
     * 
     * @param control
     * @param args
     */
    public void onClickDaeja(Control control, ArgumentList args)
    {
        setContainedComponentId(DAEJA_VIEWER);
        setContainedComponentName(DAEJA_VIEWER);
        args.add("objectId", m_strObjectId);                
        setContainedComponentArgs(args);
    }
    
    /**
     * Invoked when PDF viewer is clicked.
     * Change the contained component id.     
     * 
     * @param control
     * @param args
     */
    public void onClickPDF(Control control, ArgumentList args)
    {
        setContainedComponentId(PDF_VIEWER);
        setContainedComponentName(PDF_VIEWER);
        args.add("objectId", m_strObjectId);                
        setContainedComponentArgs(args);
    }
    
    /**
     * Invoked when Brava viewer is clicked.
     * Change the contained component id.     
     * 
     * @param control
     * @param args
     */
    public void onClickBrava(Control control, ArgumentList args)
    {
        setContainedComponentId(BRAVA_VIEWER);
        setContainedComponentName(BRAVA_VIEWER);
        args.add("objectId", m_strObjectId);        
        setContainedComponentArgs(args);
    }
    
}
