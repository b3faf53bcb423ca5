package com.seldevia.web.formext.control.docbase;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.PanelTag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag class for the MultiObjectsDocbaseAttributeList control. It renders the
 * category labels and one MultiObjectsDocbaseAttribute tag per visible attribute.
 */
public class MultiObjectsDocbaseAttributeListTag extends ControlTag
{
    /**
     * A String constant representing that a control should be visible.
     */
    private static final String IS_VISIBLE = "true";

    /**
     * A String constant representing that a control should not be visible.
     */
    private static final String IS_NOT_VISIBLE = "false";
    
    private static final String DEFAULT_CLASS ="defaultDocbaseAttributeStyle";
    
    private static final String DEFAULT_ATTRLIST_CATEGORY_CLASS ="defaultAttributeListCategoryStyle";

    /**
     * objects - the name of the DocbaseMultiObjects control whose attributes are rendered.
     */
    private String m_objects = null;
    
    /**
     * attrConfigId - Possible Values: "configuration Id", represents the ID
     * or name of the 'attributelist' element to use in the configuration file.
     */
    private String m_attrConfigId = null;
    
    /**
     * cssClass - Possible Values: String style class
     * name.  By default 'defaultDocbaseAttributeStyle' will be used for 
     * documentum attributes.
     */
    private String m_cssClass =null;
    
    /**
     * showCategoryNames - Possible values: true/false, defaults to true.
     * If true a label indicating the category name is rendered.
     * They will only be displayed when there are more than one category.
     */
    private String m_showCategoryNames =null;
    
    /**
     * separator - String used to separate attributes
     */
    private String m_separator = null;
    
    /**
     * pre- String containing blanks and attributes pre string 
     * such as grouping of 2 columns
     */
    private String m_pre = null;
    
    
    /**
     * post- String containing blanks and attributes post string 
     * such as grouping of 2 columns
     */
    private String m_post = null;

    /**
     * col1- contains column 1 contents 
     * such as label and space for 2 columns
     */
    private String m_col1 = null;
    
    /**
     * col2- temp string containing column 2 contents 
     * such as attributes for 2 columns
     */
    private String m_col2 = null;
    
    /**
     * A boolean value indicating whether or not to refresh inline
     */
    private Boolean m_bInlineRefresh =null;

	/**
	 * Create instance of the control
	 * @return MultiObjectsDocbaseAttributeList class
	 */
    @Override
    protected Class getControlClass()
    {
        return MultiObjectsDocbaseAttributeList.class;
    }

    /**
     * Makes the tag available for reuse, instance variables are 
     * reinitialized to null
     */
    @Override
	public void release() 
    {
        super.release();
        m_objects = null;
        m_attrConfigId = null;
        m_cssClass = null;
        m_showCategoryNames =null;
        m_separator = null;
        m_pre = null;
        m_post = null;
        m_col1 = null;
        m_col2 = null;
        m_bInlineRefresh = null;
    }

    /**
     * set the name of the DocbaseMultiObjects control whose attributes will be rendered by this component
     * @param objects
     */
    public void setObjects(String objects){
    		m_objects = objects;
    }

    /**
     * Set the attrConfigId for this component
     * @param attrConfigId
     */
    public void setAttrconfigid(String attrConfigId){
        m_attrConfigId = attrConfigId;
    }

    /**
     * Set the string containing style sheet class names
     * @param cssClass
     */
    @Override
	public void setCssclass(String cssClass){
        m_cssClass = cssClass;
    }

    /**
     * Set the indicator of whether or not to show category labels
     * @param showCategoryNames
     */
    public void setShowcategorynames(String showCategoryNames){
        m_showCategoryNames = showCategoryNames;
    }

    /**
     * Set the String containing pre html for this component
     * @param pre
     */
    public void setPre(String pre){
        m_pre = pre;
    }
    
    /**
     * Set the String containing post html for this component
     * @param post
     */
    public void setPost(String post){
        m_post = post;
    }

    /**
     * Set the String containing column 1 contents
     * @param col1
     */
    public void setCol1(String col1){
        m_col1 = col1;
    }

    /**
     * Set the String containing column 2 contents
     * @param col2
     */
    public void setCol2(String col2){
        m_col2 = col2;
    }

    /**
     * Set the String containing separator html for this component
     * @param separator
     */
    public void setSeparator(String separator){
        m_separator = separator;
    }
    
    /**
     * Set whether or not to refresh the Show More link inline 
     * 
     * @param value "true" or "false"
     */
    public void setInlinerefresh(String value)
    {
    	// Boolean.valueOf is true only for "true" ignoring case. Any other text, or null, gives
    	// false, yet still overrides the control's default.
    	m_bInlineRefresh = Boolean.valueOf(value);
    }
    /**
     * Set all the properties of this control
     * @param control
     */
    @Override
	protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        
        MultiObjectsDocbaseAttributeList ctrl = (MultiObjectsDocbaseAttributeList) control;

        // Only attributes given on the tag override the control. Unset ones keep the control's
        // values, such as DEFAULT_PRE or inline refresh on.
        if (m_objects != null)  
        	ctrl.setObjects(this.m_objects);

        if (m_attrConfigId != null)
            ctrl.setAttrConfigId(this.m_attrConfigId);
        if(this.m_cssClass !=null)
            ctrl.setCssClass(this.m_cssClass);
        if(this.m_showCategoryNames !=null)
            ctrl.setShowCategoryNames(Boolean.valueOf(m_showCategoryNames));
        if(this.m_separator !=null)
            ctrl.setSeparator(this.m_separator);
        if(this.m_pre !=null)
            ctrl.setPre(this.m_pre);
        if(this.m_post !=null)
            ctrl.setPost(this.m_post);
        if(this.m_col1 !=null)
            ctrl.setCol1(this.m_col1);
        if(this.m_col2 !=null)
            ctrl.setCol2(this.m_col2);
        if(this.m_bInlineRefresh != null)
        	ctrl.setInlineRefresh(m_bInlineRefresh.booleanValue());
    }

    /**
     * This method renders the category list and the attributes for each
     * category.  It does not use the standard rendering mechanisms.  Instead,
     * it uses the specific tag that maps to the attribute control that will be
     * rendered.
     * @param out - the writer to render to
     * @exception IOException, JspTagException
     */
    @Override
	protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        MultiObjectsDocbaseAttributeList component = (MultiObjectsDocbaseAttributeList)getControl();
        // An invisible list renders nothing, not even the hidden secondary panel.
        if (!component.isVisible())
            return;

        AttributeCategoryList categoryList = component.getAttributeCategoryList();
        List categories = categoryList.getCategories();
        AttributeCategory category = null;
        String categoryName = null;
        List primaryControls = null;
        List secondaryControls = null;
        String attributeName = null;
        

        for(int i=0;i<categories.size();i++)
        {
        	category = (AttributeCategory)categories.get(i);
            categoryName = category.getName();
            // display type 1: primary attributes
            primaryControls =
                category.getAttributeList(1)
                        .getVisibleAttributeObjects();
            // display type 2: secondary attributes
            secondaryControls =
                category.getAttributeList(2)
                        .getVisibleAttributeObjects();
            // only render categories that are required to render
            if(!component.isCategoryVisible(category.getName())) continue;
            //only display the category name if there are more than 1
            if(component.getVisibleCategories().size()>1
                    &&component.getShowCategoryNames())
            {
                LabelTag label = new LabelTag();
                label.setPageContext(pageContext);
                label.setParent(this);
                label.setLabel(category.getDisplayName());
                label.setCssclass(DEFAULT_ATTRLIST_CATEGORY_CLASS);
                label.doStartTag();
                label.doEndTag();
            }
            
          for(int k=0;k<primaryControls.size();k++)
          {
        	  Attribute attr = (Attribute)primaryControls.get(k);
              attributeName = attr.getName();
           // Each primary attribute gets its separator row first, then its control. Primary names
           // use "_" and are never created while invisible.
           renderSeparator(out,this,attr,IS_VISIBLE,false,"_",categoryName,attributeName);
           createAttributeControl(component,this,attr,IS_VISIBLE,false,"_",categoryName,attributeName);
          }
          //render show more link while there's secondary attribute
          if(secondaryControls.size()>0)
          {
        	  //begin show more attr
        	  renderShowMoreLink(out);
              PanelTag moreAttrPanel = DocbaseAttributeListUtility.renderShowMorePanel(pageContext,this,IS_NOT_VISIBLE);

              
              //rendering the secondary attribute
              for(int j=0;j<secondaryControls.size();j++)
              {
            	  Attribute attr = (Attribute)secondaryControls.get(j);
                  attributeName = attr.getName();
               // Secondary controls are named with MORE_ATTR_SEPARATOR.
               // toggleVisibilityOfSecondaryControls in the list control builds names with the
               // same separator, so the two must stay in step or "Show More" will not find them.
               renderSeparator(out,moreAttrPanel,attr,IS_NOT_VISIBLE,component.isInlineRefresh(),MultiObjectsDocbaseAttributeList.MORE_ATTR_SEPARATOR,categoryName,attributeName);
               createAttributeControl(component,moreAttrPanel,attr,IS_NOT_VISIBLE,component.isInlineRefresh(),MultiObjectsDocbaseAttributeList.MORE_ATTR_SEPARATOR,categoryName,attributeName);
              }
          }//render more attributes
        }//end of for loop

    }

    /**
     * renders an attribute row with separator after attribute
     * @param writer
     * @param parentComp, the parent component to hold the child
     * @param attr, the attribute object to be rendered as separator
     * @param visibility, indicates whether the parent component is visible(panel and table)
     * @param bCreateIfInvisible, indicates whether we need to create the secondary attribute control
     * for inline refresh purpose, if it is false, only render if visibility is true
     * @param attrSeparator
     * @param objectName
     * @param attrName
     * @throws IOException
     */
    private void renderSeparator(JspWriter writer,TagSupport parentComp,Attribute attr,String visibility,
    		boolean bCreateIfInvisible,String attrSeparator,String objectName,String attrName)
    throws IOException
    {
    	MultiObjectsDocbaseAttributeList component = (MultiObjectsDocbaseAttributeList)getControl();
        if(attr.hasSeparator()){ // check to see if I produce a separator or that somebody else already has
            String superType ="";
            DocbaseMultiObjects control = (DocbaseMultiObjects) getForm().getControl(component.getObjects());
            if(control!=null)
                superType=control.getCommonSuperType();
            String attrSeparatorName = null;
            if(getId() != null)
            {
            	// An id is produced only when the tag itself has an id. The name below is always
            	// produced.
            	attrSeparatorName = DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(getId()+MultiObjectsDocbaseAttributeList.ATTR_SEPARATOR,
                    	                       superType,attrSeparator,objectName,attrName, true);
            }
            // The final argument is true for separators and false for attributes, so a separator
            // and its attribute get different names.
            String attrSeparatorId = DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(component.getName()+"_",
            		               superType,attrSeparator,objectName,attrName, true);
            String sep =DocbaseAttributeListUtility.getSeparator(bCreateIfInvisible,component.getSeparator(),parentComp,
            		component.getSeparatorPre(),component.getSeparatorPost());
            DocbaseAttributeListUtility.renderSeparator(writer, pageContext, parentComp, 
            				attrSeparatorId, this, attrSeparatorName, visibility, bCreateIfInvisible, sep);
        }
    }
    
    /**
     * This method creates an instance of the MultiObjectsDocbaseAttribute tag,
     * configures it from this MultiObjectsDocbaseAttributeList and renders it.
     * @throws JspTagException
     */
    private void createAttributeControl(MultiObjectsDocbaseAttributeList component,TagSupport parentComp,
            Attribute attr,String visibility,boolean bCreateIfInvisible,String attrSeparator,String objectName,String attrName)
    throws JspTagException
    {
        String tempAttr = component.getObjects();
        String tempCssStyle =component.getCssStyle();
        String tempCssClass =component.getCssClass();
        // Falls back to defaultDocbaseAttributeStyle when no css class was set on the control.
        if(tempCssClass==null)
            tempCssClass =DEFAULT_CLASS;
            
        
        //obtain superType from parent Docbase control
        DocbaseMultiObjects control = (DocbaseMultiObjects) getForm().getControl(component.getObjects());
        String superType ="";
        if(control!=null)
            superType=control.getCommonSuperType();
        String attrId = null;
        if(getId() != null)
        {
        	attrId = DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(getId()+MultiObjectsDocbaseAttributeList.ATTR_SEPARATOR,
        			    superType,attrSeparator,objectName,attrName, false);
        }
        String attrName1 = DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(component.getName()+"_",
		               superType,attrSeparator,objectName,attrName, false);
        
        
        //declare a temp DocbaseAttribute Tag instance and "inherit" some of the properties of the superior 
        //MultiObjectsDocbaseAttributeListTag
        MultiObjectsDocbaseAttributeTag mdaat = new MultiObjectsDocbaseAttributeTag();
        mdaat.setPageContext(pageContext);
        mdaat.setParent(parentComp);
        
        mdaat.setObjects(tempAttr);
        mdaat.setAttribute(attr.getName());
        mdaat.setCssclass(tempCssClass);
        mdaat.setName(attrName1);
        
        // Visibility and pre are set through the shadow-control check. Properties set only on the
        // tag would not reach a control that already exists.
        setAttrVisible(mdaat,visibility,parentComp,attrName1);
        setMoAttrPre(mdaat,bCreateIfInvisible,component.getPre(),parentComp,component.getPre1(),component.getPre2(),attrName1);
        mdaat.setPost(component.getPost());
        mdaat.setCol1(component.getCol1());
        mdaat.setCol2(component.getCol2());

        if(tempCssStyle != null)
            mdaat.setStyle(tempCssStyle);
        if(attrId != null)
        {
        	mdaat.setId(attrId);
        }
        // Hidden secondary attributes are rendered while invisible only when inline refresh
        // applies. Primary attributes always pass false.
        mdaat.setRenderifinvisible(String.valueOf(bCreateIfInvisible));
        
        // The start and end calls render the attribute control straight into the page at this
        // position.
        mdaat.doStartTag();
        mdaat.doEndTag();

    }
    /**
     *  Sets the pre string on the existing control if it has already been created,
     *  otherwise on the tag.
     */
    private void setMoAttrPre(MultiObjectsDocbaseAttributeTag mdaat,boolean bCreateIfInvisible,String pre,
    		TagSupport parentComp,String defPre1,String defPre2,String attrName) 
    {
    	String multiCellPre =DocbaseAttributeListUtility.getAttributePre(bCreateIfInvisible,pre,parentComp,defPre1,defPre2);
    	// Looked up by the generated name. On a re-render the control already exists and the new
    	// pre is applied to it directly.
    	MultiObjectsDocbaseAttribute shadowControl = (MultiObjectsDocbaseAttribute)getForm().getControl(attrName);
    	//there is no control rendered already when we set the property by tag, so set property on tag also work
    	if(shadowControl == null)
    		mdaat.setPre(multiCellPre);
    	else
    		shadowControl.setPre(multiCellPre);
    }
    
    /**
     * Sets visibility on the existing control when there is one, otherwise on the tag. A panel
     * parent takes precedence over the passed value.
     */
    private void setAttrVisible(MultiObjectsDocbaseAttributeTag mdaat,String visibility,
    		TagSupport parentComp,String attrName)
    {
    	//inside a panel, use the visibility of the panel's control
    	if (parentComp instanceof PanelTag)
        {
        	// Inside a panel, the panel control's current visibility replaces the passed value.
        	// Once the panel has been shown, its attributes render visible too.
        	visibility = String.valueOf(((PanelTag)parentComp).getControl().isVisible());
        }
    	MultiObjectsDocbaseAttribute shadowControl = (MultiObjectsDocbaseAttribute)getForm().getControl(attrName);
    	// The first render sets visibility on the tag. Later renders update the existing control
    	// instead.
    	if(shadowControl == null)
    		mdaat.setVisible(visibility);
    	else
    		shadowControl.setVisible(Boolean.parseBoolean(visibility));
    }
    
    private void renderShowMoreLink(JspWriter out) throws IOException,
            JspTagException
    {
        MultiObjectsDocbaseAttributeList component = (MultiObjectsDocbaseAttributeList) getControl();
        String preHtml = component.getMoreLinkPre();
        String postHtml = component.getMoreLinkPost();
        NlsResourceBundle nlsResourceBundle = component.getNlsResourceBundle();
        // The link is rendered for inline refresh only when isInlineRefresh() holds, matching how
        // secondary attributes were rendered.
        boolean bInlineRefresh = component.isInlineRefresh();
        
        DocbaseAttributeListUtility.renderShowMoreLink(out, pageContext, this,preHtml,
        		nlsResourceBundle,bInlineRefresh,postHtml);
        
           
    }
}
