package com.seldevia.webcomponent.library.sendlocator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.formext.component.ComboContainer;

import java.util.ArrayList;

/**
 * Loads up the contained SendLocator components, asks for their
 * mail content, puts it in the hidden variable, and then returns.
 */
public class SendLocatorContainer extends ComboContainer
{
   /**
    * Name of the hidden control that receives the mail content
    */
   public static final String MAILCONTENT = "mailContent";

   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // This must run before initHidden, which asks every child for its content.
      initAllComponents();
      initHidden();
  }

   public void onComplete(Control cmp, ArgumentList args)
   {
      setComponentReturn();
   }

   protected String getMailContent()
   {
      StringBuffer mail =
         new StringBuffer(512);

      ArrayList elements = getContainedComponents();

      for (int i = 0; i < elements.size(); i++)
      {
         // Every contained component must be a SendLocator, or this cast fails.
         SendLocator sl = (SendLocator)elements.get(i);

         // separate with new lines
         if (i == 0)
         {
            mail.append(sl.getMailContent());
         }
         else
         {
            mail.append(SendLocator.NEW_LINE).
                 append(SendLocator.NEW_LINE).
                 append(sl.getMailContent());
         }
      }

      return mail.toString();
   }

   protected void initAllComponents()
   {
      for (int i = 0; i < getComponentCount(); i++)
      {
         setCurrentComponent(i);
         initCurrentComponent();
      }
   }

   protected void initHidden()
   {
        Hidden ctrl =
           (Hidden)getControl(MAILCONTENT, Hidden.class);

        ctrl.setValue(getMailContent());
   }

}
