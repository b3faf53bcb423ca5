/*
 * Lets the user pick entries from a comment history, with one checkbox per comment, and stores
 * each pick as a validation manager entry. Each entry has the value "true" plus "user" and
 * "comment" arguments. Checkbox i belongs to comment i, because initInspector generates the names
 * in comment order. updateState rewrites the rule's entries from the checked boxes, and
 * initControl checks each box whose comment matches a stored entry.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.test.validation.ui.fieldhandler.XFormsCommentHistoryFieldHandler;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.XFormsCommentHistory;

import java.util.ArrayList;
import java.util.List;

public class XFormsCommentHistoryInspector extends InputAssistanceInspector{

    public XFormsCommentHistoryInspector() {
        m_checkboxControlNames = new ArrayList<>();
        m_comments = null;
    }

    public void updateState(Form form, String validationRuleName, IValidationManager manager, ArgumentList args){
        // Clearing first makes the checked boxes the complete new set of entries.
        manager.removeEntries(validationRuleName);
        for(int i = 0; i < getComments().length; i++){
            Checkbox userChoiceCheckbox = (Checkbox)form.getControl((String)getCheckboxControlNames().get(i));
            if(!userChoiceCheckbox.getValue())
                continue;
            ArgumentList argList = new ArgumentList();
            // The user is token 0 and the comment is token 2 of the tokenized comment text. Token
            // 1 is not stored.
            String user = com.seldevia.web.test.validation.ui.fieldhandler.XFormsCommentHistoryFieldHandler.getTokenizedTexts(getComments()[i])[0];
            String comment = com.seldevia.web.test.validation.ui.fieldhandler.XFormsCommentHistoryFieldHandler.getTokenizedTexts(getComments()[i])[2];
            argList.add("user", user);
            argList.add("comment", comment);
            manager.addEntry(validationRuleName, "true", argList);
        }

    }

    public void initControl(Form form, String validationRuleName, IValidationManager manager, ArgumentList args, String mode){
        List checkboxes = new ArrayList();
        String checkboxControlName;
        // Each checkbox is fetched in the update clause after its name is read, so list index i
        // matches comment index i.
        for(java.util.Iterator iterator = getCheckboxControlNames().iterator(); iterator.hasNext(); checkboxes.add((Checkbox)form.getControl(checkboxControlName, com.seldevia.web.form.control.Checkbox.class)))
            checkboxControlName = (String)iterator.next();

        // Without a manager or stored entries, every box keeps its current state.
        if(manager == null || manager.getEntries(validationRuleName) == null)
            return;
        for(java.util.Iterator entryIter = manager.getEntries(validationRuleName).iterator(); entryIter.hasNext();)
        {
            IValidationManager.IValidationEntry entry = (IValidationManager.IValidationEntry)entryIter.next();
            ArgumentList parameters = entry.getParameters();
            String user = parameters.get("user");
            String comment = parameters.get("comment");
            for(int i = 0; i < getComments().length; i++){
                String tokens[] = XFormsCommentHistoryFieldHandler.getTokenizedTexts(getComments()[i]);
                // Every comment whose user and text both match gets checked, so one entry checks
                // two identical comments.
                if(tokens[0].equals(user) && tokens[2].equals(comment))
                    ((Checkbox)checkboxes.get(i)).setValue(true);
            }
        }

    }

    public void initInspector(InputAssistance inputAssistance, IInputAssistanceContainer inputAssistanceContainer){
        m_comments = ((XFormsCommentHistory)inputAssistance).getComments();
        // Generates one checkbox name per comment, in comment order.
        for(int i = 0; i < getComments().length; i++){
            String checkboxControlName = inputAssistanceContainer.generateName();
            m_checkboxControlNames.add(checkboxControlName);
        }

    }

    public String[] getComments(){
        return m_comments;
    }

    public List<String> getCheckboxControlNames(){
        return m_checkboxControlNames;
    }

    private ArrayList<String> m_checkboxControlNames;
    private String m_comments[];
}
