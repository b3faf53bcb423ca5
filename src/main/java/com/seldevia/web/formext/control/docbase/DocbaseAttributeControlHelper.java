/*
 * Finds, within a form component, the value control of a given class that is bound to a given
 * attribute name, and from it the related inner value and link controls. The constructor searches
 * the component's contained controls first. If none matches, it repeats the search in the
 * contained component named by a Container, and m_component then points at that component.
 * getInstance returns null instead of a helper when neither search finds a match, so the other
 * getters can rely on a value control being present.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.commons.beanutils.BeanUtils;

public class DocbaseAttributeControlHelper
{
   private String m_attribute = null;

   private Component m_component = null;
   private Control m_valueControl = null;

   public static DocbaseAttributeControlHelper getInstance(Component p_component, String p_attribute, Class p_valueClass)
   {
      DocbaseAttributeControlHelper helper = new DocbaseAttributeControlHelper(p_component, p_attribute, p_valueClass);
      // Callers receive either null or a helper whose value control is set.
      if (helper.getValueControl() == null)
         helper = null;

      return helper;
   }

   public DocbaseAttributeValue getValueControl()
   {
      return (DocbaseAttributeValue)m_valueControl;
   }

   public MultiObjectsDocbaseAttributeValue getMultiObjectsValueControl()
   {
      return (MultiObjectsDocbaseAttributeValue)m_valueControl;
   }

   public Control getInnerValueControl()
   {
      Control ctrl = null;

      // The inner control is matched by the element name the value control derives for "value",
      // searched among the component's controls by element.
      String strInnerName = getValueControl().getElementName("value");

      Iterator iter = m_component.getControlsByElement();
      while (iter.hasNext())
      {
         Control ctrlItem = (Control)iter.next();
         if (strInnerName.equals(ctrlItem.getName()))
         {
            ctrl = ctrlItem;
            break;
         }
      }

      return ctrl;
   }

   public Control getInnerLinkControl()
   {
      Control ctrl = null;

      Iterator iter = m_component.getContainedControls();
      while (iter.hasNext())
      {
         Control ctrlItem = (Control)iter.next();
         if (ctrlItem instanceof Link)
         {
            // Identity comparison: a link counts only if its onclick handler is the value control
            // object itself.
            if (ctrlItem.getEventHandler("onclick") == getValueControl())
            {
               ctrl = ctrlItem;
               break;
            }
         }
      }

      return ctrl;
   }

   protected DocbaseAttributeControlHelper(Component p_component, String p_attribute, Class p_valueClass)
   {
      m_component = p_component;
      m_attribute = p_attribute;

      m_valueControl = getValueControl(m_component, m_attribute, p_valueClass);

      if (m_valueControl == null)
      {
         // When the outer component has no match, the search moves to its contained component; if
         // there is none, m_valueControl stays null and getInstance discards the helper.
         m_component = getContainedComponent(m_component);
         if (m_component != null)
         {
            m_valueControl = getValueControl(m_component, m_attribute, p_valueClass);
         }
      }
   }

   private static Control getValueControl(Component p_component, String p_attribute, Class p_valueClass)
   {
      Control ctrl = null;

      Iterator iter = p_component.getContainedControls();
      while (iter.hasNext())
      {
         Control ctrlItem = (Control)iter.next();
         // Only controls of the requested class are considered, and the first one whose attribute
         // property equals p_attribute wins.
         if (p_valueClass.isInstance(ctrlItem))
         {
            String strAttribute = getControlAttributeName(ctrlItem);
            if (p_attribute.equals(strAttribute))
            {
               ctrl = ctrlItem;
               break;
            }
         }
      }

      return ctrl;
   }

   private static String getControlAttributeName(Control p_ctrl)
   {
      String strValue = null;

      try
      {
         // Reads the attribute bean property through its getter, so each control of the searched
         // class needs one; reflective failures are wrapped in unchecked exceptions.
         strValue = BeanUtils.getProperty(p_ctrl, "attribute");
      }
      catch (IllegalAccessException e)
      {
         throw new WrapperRuntimeException(e);
      }
      catch (InvocationTargetException e)
      {
         throw new WrapperRuntimeException(e);
      }
      catch (NoSuchMethodException e)
      {
         throw new WrapperRuntimeException(e);
      }

      return strValue;
   }

   private static Component getContainedComponent(Component p_component)
   {
      Component containedComponent = null;

      if (p_component instanceof Container)
      {
         String strContainedComponentName = ((Container)p_component).getContainedComponentName();
         // Returns null when the component is not a Container or names no contained component.
         if (strContainedComponentName != null && strContainedComponentName.length() > 0)
            containedComponent = (Component)p_component.getControl(strContainedComponentName);
      }

      return containedComponent;
   }

}
