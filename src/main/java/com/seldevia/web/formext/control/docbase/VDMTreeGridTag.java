/*
 * Drives the tree grid's outer table as a datagrid tag whose control is a VDMTreeGrid. The VDM id,
 * expand depth and root-visibility attributes are copied onto the control. renderStart builds or
 * refreshes the control's result set and binds its provider before starting the table, so nested
 * VDMTreeGridRowTag bodies can iterate it. renderStart also resolves the theme's spacer, plus and
 * minus images into static fields that the row tag reads through the package-private getters.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.DatagridTag;
import com.seldevia.web.form.control.databound.IDataboundControl;
import com.seldevia.web.form.control.databound.IDataboundControlTag;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class VDMTreeGridTag extends DatagridTag implements IDataboundControlTag
{
    private static final String DEFAULT_CLASS = "defaultDatagridStyle";
    private static final String IMAGE_MINUS = "minus.gif";
    private static final String IMAGE_PLUS = "plus.gif";
    private static final String SPACE_IMAGE = "images/space.gif";
    private static final String IMAGE_FOLDER = "images/tree/";
    
    
    /**
     * Static, so one copy is shared by every instance; each renderStart overwrites these with the
     * current page's theme paths.
     */
    private static String m_strSpaceImage = null;
    private static String m_strMinusImage = null;
    private static String m_strPlusImage = null;
    
    private String m_strVdmId = null;
    /**
     * Null when the attribute was not set, leaving the control's own value in place.
     */
    private Integer m_nExpandDepth = null;    
    private Boolean m_bShowRoot = null;



    /**
     * Reset object.
     */
    public void release() 
    {
        super.release();
        m_strVdmId = null;
        m_nExpandDepth = null;
        m_bShowRoot = null;
    } 

    public void setExpanddepth(String strDepth)
    {
        // new Integer throws NumberFormatException when the text is not a whole number.
        m_nExpandDepth = new Integer(strDepth);
    }

    public void setVdmid(String strid)
    {
        m_strVdmId = strid;
    }

    public void setShowroot(String indent)
    {
        m_bShowRoot = Boolean.valueOf(indent);
    }

    protected Class getControlClass() 
    {
        return VDMTreeGrid.class;
    }

    protected void setControlProperties(Control c) 
    {
        super.setControlProperties(c);
        VDMTreeGrid grid = (VDMTreeGrid)c;
        if (m_strVdmId != null)
        {
            grid.setVdmId(m_strVdmId);
        }
        if (m_nExpandDepth != null)
        {
            grid.setExpandDepth(m_nExpandDepth.intValue());
        }
        if(m_bShowRoot != null) 
        {
            grid.setShowRoot(m_bShowRoot.booleanValue());
        }
    }
    
    public DataProvider getDataProvider()
    {
        return ((IDataboundControl)getControl()).getDataProvider();
    }


    protected void renderStart(JspWriter out) throws IOException 
    {
        // Images are resolved first so rows rendered later in this request find the theme paths.
        setImages();
        VDMTreeGrid grid = (VDMTreeGrid)getControl();
        String id = grid.getVdmId();
        if(id == null || id.length() == 0) 
        {
           throw new WrapperRuntimeException("Invalid VDM id specified.");
        }
        else
        {
            // Existing row controls and sort links are removed before the provider is rebound.
            grid.removeDatagridRows();       
            grid.removeDataSortLinks();
            // The result set is built on the first render only. Later renders rebuild it only when
            // a refresh was flagged, clearing the flag first; otherwise the provider keeps its
            // current set.
            if (!grid.getDataHandlerInitBindCalled())
            {
                ScrollableResultSet set = grid.buildVDMresultSet();                
                grid.setDataHandlerInitBindCalled(true);
                grid.getDataProvider().setScrollableResultSet(set);
            }
            else if (grid.getRefreshNeeded())
            {
                grid.setRefreshNeeded(false);
                ScrollableResultSet set = grid.buildVDMresultSet();
                grid.getDataProvider().refresh(set);
            }
            // initBind runs on every render, including when the existing set is reused.
            grid.getDataProvider().initBind();
        }
        // The client-model start comes before the table start, and renderEnd closes them in the
        // reverse order.
        renderDatagridClientModelStart(out,grid);
        renderTableStart(out,grid);
    }

    protected void renderEnd(JspWriter out) throws IOException, JspTagException 
    {
        VDMTreeGrid grid = (VDMTreeGrid)getControl();
        // render javascript here
        renderDatagridClientModelEnd(out, grid);
        
        renderTableEnd(out,grid);
        return;
    }       
  
    String getSpaceImage()
    {
        return m_strSpaceImage;
    }
    String getPlusImage()
    {
        return m_strPlusImage;
    }
    String getMinusImage()
    {
        return m_strMinusImage;        
    }
    private void setImages()
    {

        m_strSpaceImage = BrandingService.getThemeResolver().getResourcePath(SPACE_IMAGE, getForm().getPageContext(), false);
        m_strMinusImage = BrandingService.getThemeResolver().getResourcePath(IMAGE_FOLDER + IMAGE_MINUS, getForm().getPageContext(), false);
        m_strPlusImage = BrandingService.getThemeResolver().getResourcePath(IMAGE_FOLDER + IMAGE_PLUS, getForm().getPageContext(), false);
    }

}
