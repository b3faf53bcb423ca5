/*
 * Hosts either the generic XForms component or a separately configured component, chosen from the
 * tab's GenericFormTab configuration. onInit rewrites the "component" argument, and for XForms
 * also the "formName" argument, before calling the superclass. It then records the chosen
 * component id and its contents name.
 */
package com.seldevia.webcomponent.library.imaging.genericform;

import com.seldevia.imaging.processmanager.configuration.data.tab.GenericFormTab;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemContainer;

public class GenericFormContainer extends TabItemContainer
{

   public static final String XFORM = "xform1";
   private static final String COMP_XFORM = "genericxform";
   private static final String OBJECT_ID = "objectId";

   public GenericFormContainer()
   {
   }

   public void onInit(ArgumentList args)
   {
      // The XForms component is the default; a configured component id replaces it only when the
      // tab is not an XForms tab.
      String wdkCompId = COMP_XFORM;
      if (!isXForm())
      {
         wdkCompId = getWDKCompId();
      }
      else
      {
         args.replace("formName", getXFormName());
      }
      args.replace("component", wdkCompId);
      // The arguments must be rewritten before this call so the superclass starts the chosen
      // component with the right form name.
      super.onInit(args);
      setCurrentComponent(wdkCompId);
   }

   public boolean isXForm()
   {
      // Each getter fetches the tab configuration again; a configuration that is not a
      // GenericFormTab throws ClassCastException.
      GenericFormTab config = (GenericFormTab)getNavigationItemHandler().getTabConfig(getContext());
      return config.isXForm();
   }

   public String getXFormName()
   {
      GenericFormTab config = (GenericFormTab)getNavigationItemHandler().getTabConfig(getContext());
      return config.getFormName();
   }

   public String getWDKCompId()
   {
      GenericFormTab config = (GenericFormTab)getNavigationItemHandler().getTabConfig(getContext());
      return config.getWdkCompId();
   }

   public void setCurrentComponent(String compId)
   {
      setContainedComponentId(compId);
      // The contained name is the id plus "_contents", for example "genericxform_contents".
      setContainedComponentName(compId + "_contents");
   }

}
