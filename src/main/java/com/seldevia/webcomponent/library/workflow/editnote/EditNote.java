/*
 * Drives a dialog that adds, edits or removes a note, and leaves storage of the note to subclasses
 * through five abstract hooks. onInit turns the operationType argument into one of three operation
 * codes, then fills the header label, text area and two radios to match. onCommitChanges later
 * reads those same controls back and calls the hooks. m_iOperation is the shared state: it starts
 * at -1, and getString may set it early from the top form's init arguments when the title is
 * requested before onInit runs.
 */
package com.seldevia.webcomponent.library.workflow.editnote;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;

public abstract class EditNote extends Component
{

    /**
     * Supplies the text shown in the text area for edit and remove. Here it is called only after
     * hasAppendedNote has returned true.
     */
    protected abstract String getNoteText();

    /**
     * Sets the two radios. Like getNoteText, it is called only when hasAppendedNote is true.
     */
    protected abstract boolean getNotePersistence();

    /**
     * Gates every operation: add runs only when this is false, and edit and remove run only when
     * it is true.
     */
    protected abstract boolean hasAppendedNote();

    /**
     * Called by remove, and by edit just before appendNote, so an edit replaces the note instead
     * of adding a second one.
     */
    protected abstract void removeNote();

    /**
     * persistent is the value of the ALL radio at commit time.
     */
    protected abstract void appendNote(String noteText, boolean persistent);

    public EditNote()
    {
        // -1 marks the operation as not yet known, and getString checks for it to resolve the
        // operation early.
        m_iOperation = -1;
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        String operationType = arglist.get("operationType");
        // Matching ignores case. Any value other than add, edit or remove throws.
        if(operationType.equalsIgnoreCase("add"))
            m_iOperation = OP_ADD;
        else
        if(operationType.equalsIgnoreCase("edit"))
            m_iOperation = OP_EDIT;
        else
        if(operationType.equalsIgnoreCase("remove"))
            m_iOperation = OP_REMOVE;
        else
            throw new WrapperRuntimeException("Unknown operation type: " + operationType);
        // Runs only after m_iOperation is set, because initControls switches on it.
        initControls();
    }

    public String getString(String nlsId)
    {
        String text = null;
        // The empty text is replaced by the base lookup at the end, so MSG_OBJECT resolves exactly
        // as in the superclass.
        if(nlsId.equals("MSG_OBJECT"))
            text = "";
        else
        if(nlsId.equals("MSG_TITLE"))
        {
            // The title may be requested before onInit has set the operation
            if(m_iOperation == -1)
            {
                // Repeats the onInit parsing against the top form's init arguments, so the title
                // matches the operation that onInit later sets.
                String operationType = getTopForm().getInitArgs().get("operationType");
                if(operationType.equalsIgnoreCase("add"))
                    m_iOperation = OP_ADD;
                else
                if(operationType.equalsIgnoreCase("edit"))
                    m_iOperation = OP_EDIT;
                else
                if(operationType.equalsIgnoreCase("remove"))
                    m_iOperation = OP_REMOVE;
                else
                    throw new WrapperRuntimeException("Unknown operation type: " + operationType);
            }
            // For example, OP_EDIT asks the base for MSG_TITLE_EDIT. If that comes back null or
            // empty, the fallback below looks up MSG_TITLE itself.
            switch(m_iOperation)
            {
            case OP_ADD:
                text = super.getString("MSG_TITLE_ADD");
                break;

            case OP_EDIT:
                text = super.getString("MSG_TITLE_EDIT");
                break;

            case OP_REMOVE:
                text = super.getString("MSG_TITLE_REMOVE");
                break;
            }
        }
        // Catches every key not handled above, and any handled key whose lookup yielded nothing.
        if(text == null || text.length() == 0)
            text = super.getString(nlsId);
        return text;
    }

    public boolean canCommitChanges()
    {
        // Commit is always allowed. onCommitChanges decides whether anything actually changed.
        return true;
    }

    public boolean onCommitChanges()
    {
        // Becomes true only when a hook modified the notes. A missing control or a failed
        // hasAppendedNote check leaves it false.
        boolean changed = false;
        switch(m_iOperation)
        {
        case OP_ADD:
            // Add is skipped once hasAppendedNote is true, so repeating an add does not stack
            // notes.
            if(!hasAppendedNote())
            {
                TextArea textarea = (TextArea)getControl(TEXT_AREA_CONTROL_NAME, TextArea.class);
                if(textarea != null)
                {
                    String noteText = textarea.getValue();
                    Radio radio = (Radio)getControl(ALL_RADIO_CONTROL_NAME, Radio.class);
                    if(radio != null)
                    {
                        // The text is passed without the emptiness check that edit applies.
                        appendNote(noteText, radio.getValue());
                        changed = true;
                    }
                }
            }
            break;

        case OP_EDIT:
            if(hasAppendedNote())
            {
                TextArea textarea = (TextArea)getControl(TEXT_AREA_CONTROL_NAME, TextArea.class);
                if(textarea != null)
                {
                    String noteText = textarea.getValue();
                    // An empty edit is ignored instead of replacing the note with blank text.
                    if(noteText != null && noteText.length() > 0)
                    {
                        Radio radio = (Radio)getControl(ALL_RADIO_CONTROL_NAME, Radio.class);
                        if(radio != null)
                        {
                            boolean persistent = radio.getValue();
                            // Remove then append keeps the edited note in the last position,
                            // carrying the radio's persistence choice.
                            removeNote();
                            appendNote(noteText, persistent);
                            changed = true;
                        }
                    }
                }
            }
            break;

        case OP_REMOVE:
            if(hasAppendedNote())
            {
                // Remove needs no controls, only an existing note according to hasAppendedNote.
                removeNote();
                changed = true;
            }
            break;
        }
        return changed;
    }

    protected void initControls()
    {
        switch(m_iOperation)
        {
        case OP_ADD:
            Label label = (Label)getControl(HEADER_LABEL_CONTROL_NAME, Label.class);
            if(label != null)
                label.setLabel(getString("MSG_COMMENT_HEADER"));
            Radio radio = (Radio)getControl(ALL_RADIO_CONTROL_NAME, Radio.class);
            // New notes start as persistent, with ALL selected.
            if(radio != null)
                radio.setValue(true);
            break;

        case OP_EDIT:
            Label label1 = (Label)getControl(HEADER_LABEL_CONTROL_NAME, Label.class);
            if(label1 != null)
                label1.setLabel(getString("MSG_COMMENT_HEADER"));
            // Edit prefills the controls only when there is a note to edit. Otherwise they keep
            // their defaults.
            if(hasAppendedNote())
            {
                String noteText = getNoteText();
                TextArea textarea = (TextArea)getControl(TEXT_AREA_CONTROL_NAME, TextArea.class);
                if(textarea != null)
                    textarea.setValue(noteText);
                Radio allRadio = (Radio)getControl(ALL_RADIO_CONTROL_NAME, Radio.class);
                Radio nextRadio = (Radio)getControl(NEXT_RADIO_CONTROL_NAME, Radio.class);
                if(allRadio != null && nextRadio != null)
                {
                    boolean persistent = getNotePersistence();
                    // The radios are always set opposite: persistent true selects ALL and clears
                    // NEXT.
                    allRadio.setValue(persistent);
                    nextRadio.setValue(!persistent);
                }
            }
            break;

        case OP_REMOVE:
            Label label2 = (Label)getControl(HEADER_LABEL_CONTROL_NAME, Label.class);
            if(label2 != null)
                label2.setLabel(getString("MSG_REMOVE_COMMENT_HEADER"));
            if(hasAppendedNote())
            {
                TextArea textarea = (TextArea)getControl(TEXT_AREA_CONTROL_NAME, TextArea.class);
                if(textarea != null)
                {
                    // The note is shown read-only, because remove commits without reading the text
                    // area.
                    textarea.setEnabled(false);
                    textarea.setValue(getNoteText());
                }
                Radio allRadio = (Radio)getControl(ALL_RADIO_CONTROL_NAME, Radio.class);
                Radio nextRadio = (Radio)getControl(NEXT_RADIO_CONTROL_NAME, Radio.class);
                if(allRadio != null && nextRadio != null)
                {
                    boolean persistent = getNotePersistence();
                    allRadio.setValue(persistent);
                    nextRadio.setValue(!persistent);
                    // Only the radio matching the note's persistence stays enabled, so the choice
                    // is displayed but cannot be switched.
                    allRadio.setEnabled(persistent);
                    nextRadio.setEnabled(!persistent);
                }
            }
            break;
        }
    }

    /**
     * Operation codes stored in m_iOperation, where -1 means not yet set.
     */
    protected static final int OP_ADD = 1;
    protected static final int OP_EDIT = 2;
    protected static final int OP_REMOVE = 3;
    protected int m_iOperation;
    /**
     * Names by which getControl finds the dialog's controls. EditNote itself never uses
     * OPTION_PANEL; EditTaskNote hides that panel.
     */
    public static final String TEXT_AREA_CONTROL_NAME = "__TEXT_AREA_CONTROL_NAME";
    public static final String NEXT_RADIO_CONTROL_NAME = "__NEXT_RADIO_CONTROL_NAME";
    public static final String ALL_RADIO_CONTROL_NAME = "__ALL_RADIO_CONTROL_NAME";
    public static final String HEADER_LABEL_CONTROL_NAME = "__HEADER_LABEL_CONTROL_NAME";
    public static final String OPTION_PANEL_CONTROL_NAME = "__OPTION_PANEL_CONTROL_NAME";
}
