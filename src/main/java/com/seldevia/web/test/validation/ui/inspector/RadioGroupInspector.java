/*
 * Maps each choice of a radio group to a generated radio control name, and keeps the validation
 * manager's single entry for a rule in step with the selected radio. initInspector fills the map
 * and must run before the other methods. updateState replaces the entry with the selected option's
 * value, and initControl checks the radio whose option value matches.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.RadioGroup;

import java.util.HashMap;
import java.util.Map;

public class RadioGroupInspector extends InputAssistanceInspector{

    public RadioGroupInspector() {
        m_radioOptionToControlNamesMap = new HashMap<>();
    }

    public void updateState(Form form, String validationRuleName, IValidationManager manager, ArgumentList args){
        for(java.util.Iterator iterator = m_radioOptionToControlNamesMap.entrySet().iterator(); iterator.hasNext();){
            Map.Entry entry = (Map.Entry)iterator.next();
            Radio radio = (Radio)form.getControl((String)entry.getValue());
            // For each radio that reads true, the old entry is removed and a new one is added. If
            // several read true, the entry from the last one iterated remains, and HashMap
            // iteration order is not defined.
            if(radio.getValue()){
                RadioGroup.RadioOption radioOption = (RadioGroup.RadioOption)entry.getKey();
                manager.removeEntry(validationRuleName, args);
                manager.addEntry(validationRuleName, radioOption.getValue(), args);
            }
        }

    }

    public void initControl(Form form, String validationRuleName, IValidationManager manager, ArgumentList args, String mode){
        // A stored entry's value overrides the mode passed in, so the saved choice is the one that
        // gets checked.
        if(manager != null && manager.getEntry(validationRuleName, args) != null)
            mode = manager.getEntry(validationRuleName, args).getValue();
        for(java.util.Iterator iterator = m_radioOptionToControlNamesMap.entrySet().iterator(); iterator.hasNext();){
            Map.Entry entry = (Map.Entry)iterator.next();
            RadioGroup.RadioOption radioOption = (RadioGroup.RadioOption)entry.getKey();
            String controlName = (String)entry.getValue();
            // Radios that don't match are left as they are, not cleared.
            if(radioOption.getValue().equals(mode)){
                Radio radio = (Radio)form.getControl(controlName, com.seldevia.web.form.control.Radio.class);
                radio.setValue(true);
            }
        }

    }

    public void initInspector(InputAssistance inputAssistance, IInputAssistanceContainer inputAssistanceContainer){
        // Generates one control name per choice, in the order getChoices returns them.
        for(RadioGroup.RadioOption option : ((RadioGroup)inputAssistance).getChoices()){
            String controlName = inputAssistanceContainer.generateName();
            m_radioOptionToControlNamesMap.put(option, controlName);
        }
    }

    public Map<RadioGroup.RadioOption, String> getRadioOptionToControlNamesMap(){
        return m_radioOptionToControlNamesMap;
    }

    private Map<RadioGroup.RadioOption, String> m_radioOptionToControlNamesMap;
}
