/*
 * Dialog container that chooses its contained component from the "contains.component" setting
 * before base initialization, then titles the dialog using that component's parameter label.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.DialogContainer;

public class SelectionMethodContainer extends DialogContainer {

  public  static final String SELECTION_METHOD_TITLE = "title";
  
  public void onInit(ArgumentList args) {
    args.replace("component", lookupString("contains.component")  );
    super.onInit(args);
    
   initCurrentComponent();
   setTitleLabel();
  }
 
  
  protected void setTitleLabel() {
    // The cast requires the configured component to be a SelectionMethodComponent.
    SelectionMethodComponent com = (SelectionMethodComponent)getContainedComponent();
    String title = String.format(getString("MSG_COMPONENT_TITLE"), com.getParam());
    Label lb = (Label)getControl(SELECTION_METHOD_TITLE, Label.class);
    lb.setLabel(title);
    
  }
}
