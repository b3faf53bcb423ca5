/*
 * Abstract tag base that collects an attachment control's settings from string attributes and
 * copies them onto the created control. Setters store text values as given and turn flag strings
 * into Boolean objects. setControlProperties runs the parent's copy, casts the control to
 * Attachment and forwards only the fields that are non-null, so options the page leaves out keep
 * the control's own values. The add-link and remove-link flags are read through getters rather
 * than forwarded here.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

public abstract class AttachmentTag extends ControlTag
{
  /**
   * After the parent cleanup, every optional field goes back to null, including the object type
   * and attribute defaults, so setControlProperties skips them until a setter assigns them again.
   */
  public void release()
  {
    super.release();

    m_objectType = null;
    m_attributeNames = null;
    m_attachmentIds = null;
    m_allowImport = null;
    m_importLocation = null;
    m_allowChooseFromRepo = null;
    m_byNavigation = null;
    m_locationFilter = null;
    m_formatFilter = null;
    m_byQuery = null;
    m_queryString = null;
  }

  /**
   * Names the control type to create; setControlProperties casts to Attachment, so the created
   * control must be one.
   */
  protected Class getControlClass()
  {
    return Attachment.class;
  }

  /**
   * These two start with defaults, so a page that omits objecttype or attributes still passes
   * values to the control.
   */
  protected String m_objectType = DEFAULT_OBJECT_TYPE;
  protected String m_attributeNames = DeFAULT_ATTRIBUTE_NAMES;
  protected String m_attachmentIds = null;
  /**
   * Flag fields stay null until set, which lets setControlProperties tell an omitted attribute
   * apart from an explicit false.
   */
  protected Boolean m_allowImport = null;
  protected String m_importLocation = null;
  protected Boolean m_allowChooseFromRepo = null;
  protected Boolean m_byNavigation = null;
  protected String m_locationFilter = null;
  protected String m_formatFilter = null;
  protected Boolean m_byQuery = null;
  protected String m_queryString = null;

  protected static final String DEFAULT_OBJECT_TYPE = "dm_sysobject";
  protected static final String DeFAULT_ATTRIBUTE_NAMES = "object_name";

  public void setObjecttype(String objectType)
  {
    m_objectType = objectType;
  }

  public void setAttributes(String attributeNames)
  {
    m_attributeNames = attributeNames;
  }

  public void setAttachmentIds(String attachmentIds)
  {
    m_attachmentIds = attachmentIds;
  }

  private boolean m_isShowAddLink = true;
  
  public void setIsShowAddLink(String isShowAddLink) {
	  // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or null hide
	  // the link.
	  m_isShowAddLink = Boolean.parseBoolean(isShowAddLink);
  }
  
  public boolean isShowAddLink() {
	  return m_isShowAddLink;
  }
  
  private boolean m_isShowRemoveLink = true;
  
  public void setIsShowRemoveLink(String isShowRemoveLink) {
	  m_isShowRemoveLink = Boolean.parseBoolean(isShowRemoveLink);
  }
  
  public boolean isShowRemoveLink() {
	  return m_isShowRemoveLink;
  }
  
  
  public void setAllowimport(String allowImport)
  {
    // Boolean.valueOf turns "TRUE" into true and anything else, null included, into false, so a
    // flag set here is never null.
    m_allowImport = Boolean.valueOf(allowImport);
  }

  public void setImportlocation(String importLocation)
  {
    m_importLocation = importLocation;
  }

  public void setAllowchoosefromrepo(String allowChooseFromRepo)
  {
    m_allowChooseFromRepo = Boolean.valueOf(allowChooseFromRepo);
  }

  public void setBynavigation(String byNavigation)
  {
    m_byNavigation = Boolean.valueOf(byNavigation);
  }

  public void setLocationfilter(String locationFilter)
  {
    m_locationFilter = locationFilter;
  }

  public void setFormatfilter(String formatFilter)
  {
    m_formatFilter = formatFilter;
  }

  public void setByquery(String byQuery)
  {
    m_byQuery = Boolean.valueOf(byQuery);
  }

  public void setQuerystring(String queryString)
  {
    m_queryString = queryString;
  }

  /**
   * The cast throws ClassCastException if the control is not an Attachment.
   */
  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);

    Attachment attachmentControl = (Attachment)control;

    // Example: a page setting only allowimport="true" results in setObjectType("dm_sysobject"),
    // setAttributes("object_name") and setAllowImport(true), and nothing else.
    if (m_objectType != null)
    {
    	
      attachmentControl.setObjectType(m_objectType);
    }

    if (m_attributeNames != null)
    {
      attachmentControl.setAttributes(m_attributeNames);
    }
    
    

    if (m_attachmentIds != null)
    {
      attachmentControl.setAttachmentIds(m_attachmentIds);
    }

    if (m_allowImport != null)
    {
      attachmentControl.setAllowImport(m_allowImport.booleanValue());
    }

    if (m_importLocation != null)
    {
      attachmentControl.setImportlocation(m_importLocation);
    }

    if (m_allowChooseFromRepo != null)
    {
      attachmentControl.setAllowChooseFromRepo(m_allowChooseFromRepo
          .booleanValue());
    }

    if (m_byNavigation != null)
    {
      attachmentControl.setByNavigation(m_byNavigation.booleanValue());
    }

    if (m_locationFilter != null)
    {
      attachmentControl.setLocationFilter(m_locationFilter);
    }

    if (m_formatFilter != null)
    {
      attachmentControl.setFormatFilter(m_formatFilter);
    }

    if (m_byQuery != null)
    {
      attachmentControl.setByQuery(m_byQuery.booleanValue());
    }

    if (m_queryString != null)
    {
      attachmentControl.setQueryString(m_queryString);
    }
  }
}
