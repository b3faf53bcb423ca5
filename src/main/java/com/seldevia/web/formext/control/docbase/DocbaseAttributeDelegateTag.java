/*
 * Renders a JSP tag that stands in for a DocbaseAttributeTag. Tag attributes are copied onto a
 * DocbaseAttributeDelegate control. At render end an inner DocbaseAttributeTag is configured from
 * that control's properties and run through its own start and end tag calls. The inner tag comes
 * from the DocbaseObject control named by the object property, or is created new. The inner
 * DocbaseAttribute control is chosen once per delegate control, preferring one already in the form
 * tree for the same object and attribute, and is stored on the delegate so later renders reuse it.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public final class DocbaseAttributeDelegateTag extends ControlTag
{

  public DocbaseAttributeDelegateTag()
  {
  }

  /**
   * Clears every tag attribute and releases the inner tag before the superclass release, so a
   * pooled instance starts its next use with no values and no inner tag from the last page.
   */
  public void release()
  {
    m_strObject = null;
    m_strAttribute = null;
    m_strLines = null;
    m_strSize = null;
    m_bReadonly = null;
    m_bRequired = null;
    m_strPre = null;
    m_strCol1 = null;
    m_strCol2 = null;
    m_strPost = null;
    m_strAttributeVA = null;
    m_bValidate = null;
    m_bShowObjectIdAsName = null;
    if(m_docbaseAttributeTag != null)
    {
      m_docbaseAttributeTag.release();
      m_docbaseAttributeTag = null;
    }
    super.release();
  }

  public void setObject(String strObject)
  {
    m_strObject = strObject;
  }

  public void setDocbaseattributevalueassistance(String strAttributeVA)
  {
    m_strAttributeVA = strAttributeVA;
  }

  /**
   * The control name falls back to the attribute name only if no name was set before this call; a
   * name set afterwards still overwrites it.
   */
  public void setAttribute(String strAttribute)
  {
    m_strAttribute = strAttribute;
    if(getName() == null)
      setName(strAttribute);
  }

  public void setLines(String strLines)
  {
    m_strLines = strLines;
  }

  public void setSize(String strSize)
  {
    m_strSize = strSize;
  }

  public void setReadonly(String strReadonly)
  {
    m_bReadonly = strReadonly;
  }

  public void setRequired(String strRequired)
  {
    m_bRequired = strRequired;
  }

  public void setPre(String strPre)
  {
    m_strPre = strPre;
  }

  public void setCol1(String strCol1)
  {
    m_strCol1 = strCol1;
  }

  public void setCol2(String strCol2)
  {
    m_strCol2 = strCol2;
  }

  public void setPost(String strPost)
  {
    m_strPost = strPost;
  }

  public void setValidate(String bValidate)
  {
    m_bValidate = bValidate;
  }

  public void setShowobjectidasname(String bShowObjectIdAsName)
  {
    m_bShowObjectIdAsName = bShowObjectIdAsName;
  }

  /**
   * setup must run first: it obtains and configures the inner tag and binds its control. The inner
   * tag then writes through the page context given to it in update, so the out parameter is not
   * used here.
   */
  protected void renderEnd(JspWriter out)
    throws JspTagException
  {
    setup();
    m_docbaseAttributeTag.doStartTag();
    m_docbaseAttributeTag.doEndTag();
  }

  protected Class getControlClass()
  {
    return DocbaseAttributeDelegate.class;
  }

  /**
   * Each tag value is copied only when set, so an attribute left off the tag keeps whatever the
   * control already holds.
   */
  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    DocbaseAttributeDelegate docbaseAttrDelegate = (DocbaseAttributeDelegate)control;
    if(m_strObject != null)
      docbaseAttrDelegate.setObject(m_strObject);
    if(m_strLines != null)
      docbaseAttrDelegate.setLines(m_strLines);
    if(m_strSize != null)
      docbaseAttrDelegate.setSize(m_strSize);
    if(m_bReadonly != null)
      docbaseAttrDelegate.setReadonly(m_bReadonly);
    if(m_bRequired != null)
      docbaseAttrDelegate.setRequired(m_bRequired);
    if(m_strPre != null)
      docbaseAttrDelegate.setPre(m_strPre);
    if(m_strCol1 != null)
      docbaseAttrDelegate.setCol1(m_strCol1);
    if(m_strCol2 != null)
      docbaseAttrDelegate.setCol2(m_strCol2);
    if(m_strPost != null)
      docbaseAttrDelegate.setPost(m_strPost);
    if(m_strAttributeVA != null)
      docbaseAttrDelegate.setDocbaseattributevalueassistance(m_strAttributeVA);
    if(m_bValidate != null)
      docbaseAttrDelegate.setValidate(m_bValidate);
    // This class's isDatafieldHandlerClass matches DocbaseAttributeTag, so the check passes
    // whenever a datafield is given. The datafield then takes precedence over the attribute
    // property, and one that cannot be resolved leaves a warning string as the attribute name.
    if(getDatafield() != null && isDatafieldHandlerClass(DocbaseAttributeTag.class))
    {
      String datafieldName = resolveDatafield(getDatafield());
      if(datafieldName != null)
        docbaseAttrDelegate.setAttribute(datafieldName);
      else
        docbaseAttrDelegate.setAttribute("WARNING: Unable to bind field: " + getDatafield());
    } else
    if(m_strAttribute != null)
      docbaseAttrDelegate.setAttribute(m_strAttribute);
    if(m_bShowObjectIdAsName != null)
      docbaseAttrDelegate.setShowObjectIdAsName(m_bShowObjectIdAsName);
  }

  /**
   * Matches only DocbaseAttributeTag, not this tag class.
   */
  protected boolean isDatafieldHandlerClass(Class clazz)
  {
    return clazz.equals(DocbaseAttributeTag.class);
  }

  /**
   * Gets or creates the inner tag, copies the delegate's properties onto it through update, then
   * binds an inner DocbaseAttribute control to it.
   */
  private void setup()
  {
    DocbaseAttributeDelegate delControl = (DocbaseAttributeDelegate)getControl();
    String attributeName = delControl.getAttribute();
    // With a null or empty attribute name no tag is fetched from the DocbaseObject, so a tag kept
    // from an earlier call on this instance is reused, or a new one is created below. The object
    // property must name a DocbaseObject control on the form, since it is cast without a check.
    if(attributeName != null && attributeName.length() > 0)
    {
      String objRef = delControl.getObject();
      DocbaseObject doc = (DocbaseObject)getForm().getControl(objRef);
      m_docbaseAttributeTag = doc.getAttributeTagInstance(attributeName);
    }
    if(m_docbaseAttributeTag == null)
      m_docbaseAttributeTag = new DocbaseAttributeTag();
    update();
    // On the first render for this delegate control, a DocbaseAttribute for the same object and
    // attribute is looked for in the form and then in its contained component. Whichever control
    // is chosen is saved on the delegate, so later renders take the else branch.
    if(delControl.getInnerControl() == null)
    {
      DocbaseAttribute innerControl = getDocbaseAttributeControl((Component)getForm(), attributeName, delControl.getObject());
      if(innerControl != null)
      {
        notifyVisibilityObserver(innerControl);
        m_docbaseAttributeTag.setControl(innerControl);
      } else
      {
        // No matching control was found elsewhere, so the inner tag's own control is recorded as
        // it is, without the visibility step.
        innerControl = (DocbaseAttribute)m_docbaseAttributeTag.getControl();
      }
      delControl.setInnerControl(innerControl);
    } else
    {
      // Later renders reuse the saved control and make it visible again before binding.
      DocbaseAttribute innerControl = delControl.getInnerControl();
      notifyVisibilityObserver(innerControl);
      m_docbaseAttributeTag.setControl(innerControl);
    }
  }

  /**
   * A hidden inner control is made visible. A form that implements IVisibilityObserver is told
   * through forceVisible before the flag changes. Controls that are already visible are left
   * untouched.
   */
  private void notifyVisibilityObserver(DocbaseAttribute innerControl)
  {
    if(!innerControl.isVisible())
    {
      Form form = getForm();
      if(form instanceof com.seldevia.web.formext.control.docbase.DocbaseAttributeDelegate.IVisibilityObserver)
        ((com.seldevia.web.formext.control.docbase.DocbaseAttributeDelegate.IVisibilityObserver)form).forceVisible(innerControl);
      innerControl.setVisible(true);
    }
  }

  /**
   * Attaches the inner tag to this tag's page context with this tag as parent, then copies each
   * delegate property onto it.
   */
  private void update()
  {
    m_docbaseAttributeTag.setPageContext(pageContext);
    m_docbaseAttributeTag.setParent(this);
    DocbaseAttributeDelegate delControl = (DocbaseAttributeDelegate)getControl();
    // The inner id and name get the _delegate_control suffix so they differ from the delegate's; a
    // delegate named title gives an inner name of title_delegate_control. The id is set only when
    // the delegate has one.
    if(delControl.getId() != null)
      m_docbaseAttributeTag.setId(delControl.getId() + DELEGATE_CONTROL_NAME);
    m_docbaseAttributeTag.setName(delControl.getName() + DELEGATE_CONTROL_NAME);
    m_docbaseAttributeTag.setObject(delControl.getObject());
    m_docbaseAttributeTag.setAttribute(delControl.getAttribute());
    m_docbaseAttributeTag.setLines(delControl.getLines());
    m_docbaseAttributeTag.setSize(delControl.getSize());
    m_docbaseAttributeTag.setReadonly(delControl.getReadonly());
    m_docbaseAttributeTag.setRequired(delControl.getRequired());
    m_docbaseAttributeTag.setCssclass(delControl.getCssClass());
    m_docbaseAttributeTag.setStyle(delControl.getCssStyle());
    // The enabled flag is passed as the string true or false.
    m_docbaseAttributeTag.setEnabled(Boolean.toString(delControl.isEnabled()));
    m_docbaseAttributeTag.setPre(delControl.getPre());
    m_docbaseAttributeTag.setCol1(delControl.getCol1());
    m_docbaseAttributeTag.setCol2(delControl.getCol2());
    m_docbaseAttributeTag.setPost(delControl.getPost());
    m_docbaseAttributeTag.setFocus(delControl.getFocusId());
    m_docbaseAttributeTag.setDocbaseattributevalueassistance(delControl.getDocbaseattributevalueassistance());
    m_docbaseAttributeTag.setValidate(delControl.getValidate());
    m_docbaseAttributeTag.setShowobjectidasname(delControl.getShowObjectIdAsName());
  }

  /**
   * Searches the given component's controls first, and the component named by its
   * contained-component name only when nothing was found. Returns null when neither has a match.
   */
  private DocbaseAttribute getDocbaseAttributeControl(Component comp, String attributeName, String objectName)
  {
    DocbaseAttribute docbaseAttribute = getControl(comp, attributeName, objectName);
    if(docbaseAttribute == null)
    {
      Component contComp = getContainedComponent(comp);
      if(contComp != null)
        docbaseAttribute = getControl(contComp, attributeName, objectName);
    }
    return docbaseAttribute;
  }

  // Searches the control tree for the attribute control bound to the given object and attribute
  private DocbaseAttribute getControl(Control formComp, String attributeName, String objectName)
  {
    // Returns null when no control in the tree matches.
    DocbaseAttribute attributeControl = null;
    Iterator i = formComp.getContainedControls();
    do
    {
      // The scan stops at the first match; a match found inside a list or a recursive call ends
      // the outer loop at this check.
      if(!i.hasNext() || attributeControl != null)
        break;
      Control control = (Control)i.next();
      // A DocbaseAttributeList is searched only when it is bound to the same object, and only its
      // direct children are checked; lists for other objects are skipped without recursion.
      if(control instanceof DocbaseAttributeList)
      {
        DocbaseAttributeList attrList = (DocbaseAttributeList)control;
        if(objectName != null && objectName.equals(attrList.getObject()))
        {
          Iterator j = attrList.getContainedControls();
          do
          {
            if(!j.hasNext())
              break;
            Control attrListControl = (Control)j.next();
            if(attrListControl instanceof DocbaseAttribute)
            {
              DocbaseAttribute docbaseAttrControl = (DocbaseAttribute)attrListControl;
              // Both the attribute and the object must equal the requested names, so a null
              // requested name never matches.
              if(attributeName != null && attributeName.equals(docbaseAttrControl.getAttribute()) && objectName != null && objectName.equals(docbaseAttrControl.getObject()))
              {
                attributeControl = docbaseAttrControl;
                // This break leaves only the inner loop; the outer loop then exits because
                // attributeControl is set.
                break;
              }
            }
          } while(true);
        }
      } else
      if(control instanceof DocbaseAttribute)
      {
        DocbaseAttribute docbaseAttrControl = (DocbaseAttribute)control;
        if(attributeName != null && attributeName.equals(docbaseAttrControl.getAttribute()) && objectName != null && objectName.equals(docbaseAttrControl.getObject()))
          attributeControl = docbaseAttrControl;
      } else
      {
        // Any other control is searched recursively, and a match found there ends the scan.
        attributeControl = getControl(control, attributeName, objectName);
      }
    } while(true);
    return attributeControl;
  }

  /**
   * Returns the child named by a Container's contained-component name, or null for a non-container
   * or an empty name. The child is cast to Component without a check.
   */
  private Component getContainedComponent(Component comp)
  {
    Component contComp = null;
    if(comp instanceof Container)
    {
      String compName = ((Container)comp).getContainedComponentName();
      if(compName != null && compName.length() > 0)
        contComp = (Component)comp.getControl(compName);
    }
    return contComp;
  }

  /**
   * Inner tag kept across renders of this instance until release.
   */
  private DocbaseAttributeTag m_docbaseAttributeTag;
  private static String DELEGATE_CONTROL_NAME = "_delegate_control";
  private String m_strObject;
  private String m_strAttribute;
  private String m_strLines;
  private String m_strSize;
  private String m_bReadonly;
  private String m_bRequired;
  private String m_strPre;
  private String m_strCol1;
  private String m_strCol2;
  private String m_strPost;
  private String m_strAttributeVA;
  private String m_bValidate;
  private String m_bShowObjectIdAsName;

}
