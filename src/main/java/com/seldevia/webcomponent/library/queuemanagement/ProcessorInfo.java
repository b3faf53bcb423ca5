/*
 * Shows a processor's name and email address in two labels. It uses a ProcessorProfileModel kept
 * in session state if one exists, and otherwise builds one for the passed name. A newly built
 * model is stored in session state only when this component sits inside a
 * ProcessorProfileContainer.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

public class ProcessorInfo extends Component{
  public static final String
      USER_LABEL_CONTROL = "__USER_LABEL_CONTROL",
      EMAIL_LABEL_CONTROL = "__EMAIL_LABEL_CONTROL",
      PARAM_OBJECT_NAME = "objectname";



  public void onInit(ArgumentList arguments){
      super.onInit(arguments);
      String processorName = arguments.get(PARAM_OBJECT_NAME);
      // A model already in session state is reused, whatever name it was built for.
      ProcessorProfileModel pmodel = (ProcessorProfileModel)SessionState.getAttribute("processorProfileModel");
      try{
          if(pmodel == null) {
              pmodel = new ProcessorProfileModel(this, processorName);
              // inside the profile container the new model is shared there, for its commit
              if(getContainer() instanceof ProcessorProfileContainer)
                  SessionState.setAttribute("processorProfileModel", pmodel);
          }
          // The name label shows the passed argument, not a value read from the model.
          Label l = (Label)getControl(USER_LABEL_CONTROL,Label.class);
          l.setLabel(processorName);
          l = (Label)getControl(EMAIL_LABEL_CONTROL,Label.class);
          l.setLabel(pmodel.getEmailAddress());
      }
      catch(DfException dfException) {
          // A failure while building the model or reading the email is reported as non-fatal.
          ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", dfException);
      }

      }
}
