/*
 * Stores menu-item checks as client validation events rather than as validation manager entries.
 * Three multi-selectors act as parallel lists, so row i holds a display label, the target
 * control's name and the expected value. updateState drops this inspector's earlier events for the
 * parent client id and writes one event per row. initControl reads those events back to rebuild
 * the rows, and hasState reports whether any exist. An event belongs to this inspector only when
 * its fieldName argument equals the subclass's getFieldName() and its menuGroupName matches the
 * assisted menu group. initInspector must run first, because it generates the control names that
 * every other method looks up.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.recorder.ClientValidationEvent;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.MenuItemSelector;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuItemSelectorInspector extends InputAssistanceInspector{

    public MenuItemSelectorInspector() {
        super();
    }

    /**
     * The loop counts rows from the labels list and reads names and values at the same index. The
     * three selectors must therefore hold the same number of selected items in the same order,
     * which is how initControl sets them.
     */
    public void updateState(Form form, String mode, IValidationManager manager, ArgumentList args){
        List validatedEvents = new ArrayList();
        MultiSelector validationLabels = (MultiSelector)form.getControl(m_validationLabelsControlName);
        MultiSelector validationFieldNames = (MultiSelector)form.getControl(m_validationFieldNamesControlName);
        MultiSelector validationFieldValues = (MultiSelector)form.getControl(m_validationFieldValuesControlName);
        List validationLabelsItems = validationLabels.getSelectedItems();
        List validationFieldNamesItems = validationFieldNames.getSelectedItems();
        List validationFieldValuesItems = validationFieldValues.getSelectedItems();
        // Removing the old matching events first means saving twice replaces the rows instead of
        // adding duplicates. Events with other field names or menu groups are kept.
        removeApplicableValidationEventsFromHoard();
        for(int i = 0; i < validationLabelsItems.size(); i++){
            // Each selected item is a String[] pair whose element 0 holds the stored text.
            String fieldName = ((String[])validationFieldNamesItems.get(i))[0];
            String fieldValue = ((String[])validationFieldValuesItems.get(i))[0];
            // The event targets a control looked up by name inside the menu group's form, so the
            // stored field name must be a control name in that component.
            Component component = (Component)((MenuItemSelector)getInputAssistance()).getMenuGroup().getForm();
            Control control = ControlHelper.getControl(component, fieldName);
            // Appending an empty string turns the test id into a String, whatever type getTestId
            // returns.
            String targetControlTestId = control.getTestId() + "";
            ArgumentList eventArgs = new ArgumentList();
            // This fieldName is the subclass key that later filtering matches on, not the target
            // control's name. The target travels as the event's target id instead.
            eventArgs.add("fieldName", getFieldName());
            eventArgs.add("fieldValue", fieldValue);
            eventArgs.add("menuGroupName", ((MenuItemSelector)getInputAssistance()).getMenuGroup().getName());
            ClientValidationEvent validatedEvent = ClientValidationEvent.makeEvent(component.getId(), targetControlTestId, "menuItemValidationEvent", ArgumentList.encode(eventArgs));
            validatedEvents.add(validatedEvent);
        }

        // All new events are added in one call under the parent client id, the same key that
        // lookup and removal use.
        ClientValidationEvent.Manager.addEvents(getParentClientId(), validatedEvents);
    }

    public void removeState(Form form, String mode, IValidationManager manager, ArgumentList args){
        removeApplicableValidationEventsFromHoard();
    }

    /**
     * Returns true as soon as one stored event matches this inspector's field name and menu group.
     */
    public boolean hasState(String mode, IValidationManager manager, ArgumentList args){
        return getApplicableValidationEventsFromHoard().size() > 0;
    }

    /**
     * Walks the parent client's latest events from last to first, so matches come out in the
     * reverse of the order the manager returns them.
     */
    private List<ClientValidationEvent> getApplicableValidationEventsFromHoard(){
        List<ClientValidationEvent> applicableValidationEvents = new ArrayList<>();
        List events = ClientValidationEvent.Manager.getLatestEvents(getParentClientId());
        for(int i = events.size() - 1; i >= 0; i--){
            ClientValidationEvent validationEvent = (ClientValidationEvent)events.get(i);
            ArgumentList eventArgs = ArgumentList.decode(validationEvent.getEventArgs());
            String fieldName = (String)eventArgs.get("fieldName");
            // Events with no fieldName, or with one written by another subclass, are skipped
            // before the menu group name is read.
            if(fieldName == null || !fieldName.equals(getFieldName()))
                continue;
            MenuGroup menuGroup = ((MenuItemSelector)getInputAssistance()).getMenuGroup();
            String menuGroupName = (String)eventArgs.get("menuGroupName");
            if(menuGroupName.equals(menuGroup.getName()))
                applicableValidationEvents.add(validationEvent);
        }

        return applicableValidationEvents;
    }

    private void removeApplicableValidationEventsFromHoard(){
        // Removes exactly the events that getApplicableValidationEventsFromHoard selects, so that
        // method's filter decides what both removeState and updateState clear.
        ClientValidationEvent.Manager.removeEvents(getParentClientId(), getApplicableValidationEventsFromHoard());
    }

    public void initControl(Form form, String validationRuleName, IValidationManager manager, ArgumentList args, String mode){
        DropDownList menuItemDropDown = (DropDownList)form.getControl(m_menuItemDropDownControlName, com.seldevia.web.form.control.DropDownList.class);
        com.seldevia.web.test.validation.ui.inputassistance.MenuItemSelector.Item item;
        Option option;
        // The option is added in the loop's update clause, after the body has set its value and
        // label. Each menu group item therefore becomes one option, in item order.
        for(java.util.Iterator iterator = ((MenuItemSelector)getInputAssistance()).getMenuGroupItems().iterator(); iterator.hasNext(); menuItemDropDown.addOption(option)){
            item = (com.seldevia.web.test.validation.ui.inputassistance.MenuItemSelector.Item)iterator.next();
            option = new Option();
            option.setValue(item.getValue());
            option.setLabel(item.getLabel());
        }

        MultiSelector validationLabels = (MultiSelector)form.getControl(m_validationLabelsControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        validationLabels.setListBoxWidth("400");
        // With its buttons and item list hidden, this selector offers no editing controls of its
        // own. Its rows come only from the stored events restored below.
        validationLabels.getRemoveButtonControl().setVisible(false);
        validationLabels.getUpButtonControl().setVisible(false);
        validationLabels.getDownButtonControl().setVisible(false);
        validationLabels.getAddButtonControl().setVisible(false);
        validationLabels.getItemsListBoxControl().setVisible(false);
        MultiSelector validationFieldNames = (MultiSelector)form.getControl(m_validationFieldNamesControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        MultiSelector validationFieldValues = (MultiSelector)form.getControl(m_validationFieldValuesControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        List applicableEvents = getApplicableValidationEventsFromHoard();
        // With no stored events, the three selectors keep no selected items.
        if(applicableEvents.isEmpty()){
            return;
        } else{
            List validationLabelsItems = new ArrayList();
            List validationFieldNamesItems = new ArrayList();
            List validationFiledValuesItems = new ArrayList();
            for(java.util.Iterator eventIter = applicableEvents.iterator(); eventIter.hasNext();){
                ClientValidationEvent validationEvent = (ClientValidationEvent)eventIter.next();
                ArgumentList eventArgs = ArgumentList.decode(validationEvent.getEventArgs());
                String fieldValue = (String)eventArgs.get("fieldValue");
                // An event with a missing or empty fieldValue ends the loop. That event and every
                // later one are left out, but the rows already collected are still set below.
                if(fieldValue == null || fieldValue.length() <= 0)
                    break;
                String validationLabel = "";
                // The event's target is resolved inside the menu group's form, the same component
                // updateState used when it created the event.
                Control control = validationEvent.getControl((Component)((MenuItemSelector)getInputAssistance()).getMenuGroup().getForm());
                DropDownList ddl = (DropDownList)form.getControl(m_menuItemDropDownControlName);
                // The label comes from the drop-down option whose value equals the control name.
                // It stays empty if no option matches, and the last match wins if several do.
                for(java.util.Iterator optionIter = ddl.getOptions().iterator(); optionIter.hasNext();){
                    Option ddlOption = (Option)optionIter.next();
                    if(ddlOption.getValue().equals(control.getName()))
                        validationLabel = ddlOption.getLabel();
                }

                // Each item is a pair holding the same string twice. The text comes from the
                // subclass: for example, the visible-state subclass turns label "Save" and value
                // "true" into "Save" followed by its localized visible message.
                validationLabelsItems.add(new String[] {
                    getValidationLabel(form, validationLabel, fieldValue), getValidationLabel(form, validationLabel, fieldValue)
                });
                validationFiledValuesItems.add(new String[] {
                    fieldValue, fieldValue
                });
                validationFieldNamesItems.add(new String[] {
                    control.getName(), control.getName()
                });
            }

            // All three lists are built in the same event order, so row i lines up across them as
            // updateState expects.
            validationLabels.setSelectedItems(validationLabelsItems);
            validationFieldValues.setSelectedItems(validationFiledValuesItems);
            validationFieldNames.setSelectedItems(validationFieldNamesItems);
            return;
        }
    }

    public void initInspector(InputAssistance inputAssistance, IInputAssistanceContainer inputAssistanceContainer){
        // Each call yields a name that the form lookups in the other methods depend on, so this
        // method must run before them.
        m_menuItemDropDownControlName = inputAssistanceContainer.generateName();
        m_validationLabelsControlName = inputAssistanceContainer.generateName();
        m_validationFieldNamesControlName = inputAssistanceContainer.generateName();
        m_validationFieldValuesControlName = inputAssistanceContainer.generateName();
    }

    public String getMenuItemDropDownControlName(){
        return m_menuItemDropDownControlName;
    }

    public String getValidationLabelsControlName(){
        return m_validationLabelsControlName;
    }

    public String getValidationFieldNamesControlName(){
        return m_validationFieldNamesControlName;
    }

    public String getValidationFieldValuesControlName(){
        return m_validationFieldValuesControlName;
    }

    /**
     * Builds the display text for one row from the matched option label and the expected value.
     */
    protected abstract String getValidationLabel(Form form, String validationLabel, String fieldValue);

    /**
     * Key stored as the fieldName event argument. It separates this subclass's events from other
     * subclasses' events under the same parent client id.
     */
    protected abstract String getFieldName();

    private String m_menuItemDropDownControlName;
    private String m_validationLabelsControlName;
    private String m_validationFieldNamesControlName;
    private String m_validationFieldValuesControlName;
    private static final String MENUITEMVALIDATIONEVENT = "menuItemValidationEvent";
    private static final String MENUGROUPNAME_ARG = "menuGroupName";
    private static final String FIELDNAME_ARG = "fieldName";
    private static final String FIELDVALUE_ARG = "fieldValue";
}
