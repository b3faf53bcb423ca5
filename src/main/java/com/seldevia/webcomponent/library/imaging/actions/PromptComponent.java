/*
 * A component whose initialisation is the base Component's unchanged; it adds only the public
 * LOCAL_PANEL name constant.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

/**
 * Action's wrapper component.
 *
 */
public class PromptComponent extends Component
{
   public static final String LOCAL_PANEL = "LocalPanel";
   public PromptComponent()
   {
   }

   @Override
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
   }
}
