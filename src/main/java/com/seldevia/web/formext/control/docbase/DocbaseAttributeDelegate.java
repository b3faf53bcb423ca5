/*
 * Holds the configuration strings for a docbase attribute control, such as object, attribute,
 * value assistance, lines, size, layout html and boolean flags. It forwards them to an inner
 * DocbaseAttribute once one is attached. Each setter stores the value locally and, if the inner
 * control is present, also sets it there. Each getter reads from the inner control when present
 * and otherwise returns the stored string. setInnerControl only stores the reference and copies
 * none of the stored values into the inner control.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * This class delegates attributes to and from it's inner control
 */
public class DocbaseAttributeDelegate extends Control
{
   private static final String DEFAULT_PRE = "";
   private static final String DEFAULT_COL1 = "";
   private static final String DEFAULT_COL2 = "";
   private static final String DEFAULT_POST = "";

   /**
    * While null, property getters fall back to the local fields; once set, it is the source for
    * every property getter.
    */
   private DocbaseAttribute m_docbaseAttribute = null;

   private String m_strObject = null;
   private String m_strAttribute = null;

   private String m_strLines = null;
   private String m_strSize = null;

   /**
    * Boolean flags are kept as the strings received and stay null until set.
    */
   private String m_bReadonly = null;
   private String m_bRequired = null;

   /**
    * Layout strings start from the DEFAULT_ constants, while the other fields start as null.
    */
   private String m_strPre = DEFAULT_PRE;
   private String m_strCol1 = DEFAULT_COL1;
   private String m_strCol2 = DEFAULT_COL2;
   private String m_strPost = DEFAULT_POST;
   private String m_strAttributeVA = null;
   private String m_bValidate = null;
   private String m_bShowObjectIdAsName = null;

   /**
    * Callback with a single method that takes the control to make visible; nothing in this class
    * calls it.
    */
   public interface IVisibilityObserver
   {
      public void forceVisible(Control p_control);
   }

   public DocbaseAttributeDelegate()
   {
      // Remember not to remove this control
      setIsRemovable(false);
   }

   /**
    * @return Object name in scope
    */
   public String getObject()
   {
      // With an inner control present, its value is returned, which can differ from m_strObject if
      // the inner control was changed directly.
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getObject();
      else
         return m_strObject;
   }

   /**
    * @param p_strObject Object name to set
    */
   public void setObject(String p_strObject)
   {
      // The local copy is kept even when forwarding, so after setInnerControl(null) the getter
      // returns the last value set here.
      m_strObject = p_strObject;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setObject(p_strObject);
   }

   // get and set AttributeValueAssistance
   public String getDocbaseattributevalueassistance()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getDocbaseattributevalueassistance();
      else
         return m_strAttributeVA;
   }

   public void setDocbaseattributevalueassistance(String p_strValueAssistanceHelper)
   {
      m_strAttributeVA = p_strValueAssistanceHelper;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setDocbaseattributevalueassistance(p_strValueAssistanceHelper);
   }

   /**
    * @return Get DBA in scope
    */
   public String getAttribute()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getAttribute();
      else
         return m_strAttribute;
   }

   /**
    * @param p_strAttribute DBA to set
    */
   public void setAttribute(String p_strAttribute)
   {
      m_strAttribute = p_strAttribute;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setAttribute(p_strAttribute);
   }

   /**
    * @return Lines displayed
    */
   public String getLines()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getLines();
      else
         return m_strLines;
   }

   /**
    * @param p_strLines Lines displayed
    */
   public void setLines(String p_strLines)
   {
      m_strLines = p_strLines;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setLines(p_strLines);
   }

   /**
    * @return Size of valueEdit text box
    */
   public String getSize()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getSize();
      else
         return m_strSize;
   }

   /**
    * @param p_strSize Size of valueEdit text box
    */
   public void setSize(String p_strSize)
   {
      m_strSize = p_strSize;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setSize(p_strSize);
   }

   /**
    * @return Col attributes
    */
   public String getCol1()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getCol1();
      else
         return m_strCol1;
   }

   /**
    * @param p_strCol1 width of col1
    */
   public void setCol1(String p_strCol1)
   {
      m_strCol1 = p_strCol1;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setCol1(p_strCol1);
   }

   /**
    * @return Col attributes
    */
   public String getCol2()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getCol2();
      else
         return m_strCol2;
   }

   /**
    * @param p_strCol2 width of col2
    */
   public void setCol2(String p_strCol2)
   {
      m_strCol2 = p_strCol2;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setCol2(p_strCol2);
   }

   /**
    * @return Innerhtml before attribute component
    */
   public String getPre()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getPre();
      else
         return m_strPre;
   }

   /**
    * @param p_strPre Innerhtml before attribute component
    */
   public void setPre(String p_strPre)
   {
      m_strPre = p_strPre;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setPre(p_strPre);
   }

   /**
    * @return Innerhtml after attribute component
    */
   public String getPost()
   {
      if (m_docbaseAttribute != null)
         return m_docbaseAttribute.getPost();
      else
         return m_strPost;
   }

   /**
    * @param p_strPost Innerhtml after attribute component
    */
   public void setPost(String p_strPost)
   {
      m_strPost = p_strPost;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setPost(p_strPost);
   }

   /**
    * @return Required or not
    */
   public String getRequired()
   {
      // With an inner control the flag comes back as "true" or "false" from Boolean.toString;
      // without one, the raw stored string is returned, which may be null or any text.
      if (m_docbaseAttribute != null)
         return Boolean.toString(m_docbaseAttribute.isRequired());
      else
         return m_bRequired;
   }

   /**
    * @param p_bRequired Required or not
    */
   public void setRequired(String p_bRequired)
   {
      m_bRequired = p_bRequired;
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setRequired(Boolean.valueOf(p_bRequired));
   }

   /**
    * @return Readonly or not
    */
   public String getReadonly()
   {
      if (m_docbaseAttribute != null)
         return Boolean.toString(m_docbaseAttribute.isReadonly());
      else
         return m_bReadonly;
   }

   /**
    * @param p_bReadonly Readonly or not
    */
   public void setReadonly(String p_bReadonly)
   {
      m_bReadonly = p_bReadonly;
      // Uses the same conversion as setRequired: any text other than a case-insensitive true
      // becomes false.
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setReadonly(Boolean.valueOf(p_bReadonly));
   }

   public String getValidate()
   {
      if (m_docbaseAttribute != null)
         return Boolean.toString(m_docbaseAttribute.isValidate());
      else
         return m_bValidate;
   }

   public void setValidate(String p_bValidate)
   {
      m_bValidate = p_bValidate;
      // The raw string stays in m_bValidate, while the inner control receives only the converted
      // boolean.
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setValidate(Boolean.valueOf(p_bValidate));
   }

   public String getShowObjectIdAsName()
   {
      if (m_docbaseAttribute != null)
         return Boolean.toString(m_docbaseAttribute.getShowObjectIdAsName());
      else
         return m_bShowObjectIdAsName;
   }

   public void setShowObjectIdAsName(String p_bShowObjectIdAsName)
   {
      m_bShowObjectIdAsName = p_bShowObjectIdAsName;
      // Uses the same conversion: null or text other than true sets the inner flag to false.
      if (m_docbaseAttribute != null)
         m_docbaseAttribute.setShowObjectIdAsName(Boolean.valueOf(p_bShowObjectIdAsName));
   }

   /**
    * Only stores the reference; getters switch to reading it at once, and values held in the local
    * fields are not pushed into it.
    */
   public void setInnerControl(DocbaseAttribute p_docbaseAttribute)
   {
      m_docbaseAttribute = p_docbaseAttribute;
   }

   public DocbaseAttribute getInnerControl()
   {
      return m_docbaseAttribute;
   }
}
