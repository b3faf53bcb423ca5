/*
 * Asks the user what a click on a virtual document should do and records the answer. onInit
 * chooses the component that the structure choice opens. An explicit structureComponent argument
 * wins; otherwise the useAssembly flag picks one of two list components. onCommitChanges reads the
 * two radios, stores the chosen action for getSelectedAction and, when the preference checkbox is
 * ticked, saves a short label under vdm.click.action. getSelectedAction returns null until a
 * commit has found a checked radio.
 */
package com.seldevia.webcomponent.library.vdm.clickactionprompt;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.PreferenceService;

/**
 * Dialog that prompts users for their action upon clicking on a VDM.
 */
public class ClickActionPrompt extends Component
{
    public static final String CONTROL_VDM_CLICK_STRUCTURE = "vdmClickOptionStructure";
    public static final String CONTROL_VDM_CLICK_CONTENT = "vdmClickOptionContent";
    public static final String CONTROL_VDM_PROMPT_PREFERENCE = "vdmPromptPreference";

    private String m_structureComponent = null;
    private String m_action = null;

    public ClickActionPrompt()
    {
        super();
    }

    public void onInit(final ArgumentList list)
    {
      super.onInit(list);
      m_structureComponent = list.get("structureComponent");
      boolean useAssembly = false;
      String useAssemblyStr = list.get("useAssembly");
      // An absent or empty useAssembly argument leaves the flag false. Boolean.valueOf treats any
      // text other than a case-insensitive "true" as false, so "yes" also gives the plain list.
      if(useAssemblyStr != null && useAssemblyStr.length()>0)
      {
        useAssembly = Boolean.valueOf(useAssemblyStr).booleanValue();          		  
      }
      if(m_structureComponent == null)
      {
    	  if(useAssembly)
        	  m_structureComponent = "assemblyliststreamline";
    	  else
        	  m_structureComponent = "vdmliststreamline";          	  
      }      
    }

    public boolean onCommitChanges()
    {
        if (!canCommitChanges())
        {
            return false;
        }
        String actionStr = null;
        boolean checked;
        Radio radio;
        
        radio = (Radio)getControl(CONTROL_VDM_CLICK_STRUCTURE, Radio.class);
        checked = radio.getValue();
        if (checked)
        {
            m_action = m_structureComponent;
            actionStr = "Structure";
        }
        
        // The content radio is read after the structure radio, so if both read as checked, the
        // content action is the one kept.
        radio = (Radio)getControl(CONTROL_VDM_CLICK_CONTENT, Radio.class);
        checked = radio.getValue();
        if (checked)
        {
        	m_action = "viewcontent";
            actionStr = "Content";
        }
        
        Checkbox checkbox = (Checkbox)getControl(CONTROL_VDM_PROMPT_PREFERENCE, Checkbox.class);
        checked = checkbox.getValue();
        if (checked)
        {
            PreferenceService.getPreferenceStore().writeString("vdm.click.action", actionStr);
        }

        return true;
    }

    public String getSelectedAction()
    {
        return m_action;
    }
}
