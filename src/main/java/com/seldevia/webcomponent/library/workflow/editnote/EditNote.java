package com.seldevia.webcomponent.library.workflow.editnote;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;

/**
 * Shared dialog for adding, editing or removing a single trailing note; subclasses decide where
 * notes are stored and which note counts as appended.
 */
public abstract class EditNote extends Component
{

    protected abstract String getNoteText();

    protected abstract boolean getNotePersistence();

    protected abstract boolean hasAppendedNote();

    protected abstract void removeNote();

    protected abstract void appendNote(String s, boolean flag);

    public EditNote()
    {
        // -1 marks "operation not yet known" so getString can tell that onInit has not run.
        m_iOperation = -1;
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        String s = arglist.get("operationType");
        // A missing operationType throws a NullPointerException here; any other unknown value
        // throws WrapperRuntimeException.
        if(s.equalsIgnoreCase("add"))
            m_iOperation = 1;
        else
        if(s.equalsIgnoreCase("edit"))
            m_iOperation = 2;
        else
        if(s.equalsIgnoreCase("remove"))
            m_iOperation = 3;
        else
            throw new WrapperRuntimeException("Unknown operation type: " + s);
        // Controls are set up only after m_iOperation is known, because each branch shows a
        // different header and state.
        initControls();
    }

    public String getString(String s)
    {
        String s1 = null;
        if(s.equals("MSG_OBJECT"))
            s1 = "";
        else
        if(s.equals("MSG_TITLE"))
        {
            // The title may be requested before onInit has set the operation
            if(m_iOperation == -1)
            {
                // Same mapping as onInit, read from the top form's init arguments; it must be kept
                // in step with onInit.
                String s2 = getTopForm().getInitArgs().get("operationType");
                if(s2.equalsIgnoreCase("add"))
                    m_iOperation = 1;
                else
                if(s2.equalsIgnoreCase("edit"))
                    m_iOperation = 2;
                else
                if(s2.equalsIgnoreCase("remove"))
                    m_iOperation = 3;
                else
                    throw new WrapperRuntimeException("Unknown operation type: " + s2);
            }
            switch(m_iOperation)
            {
            case 1:
                s1 = super.getString("MSG_TITLE_ADD");
                break;

            case 2:
                s1 = super.getString("MSG_TITLE_EDIT");
                break;

            case 3:
                s1 = super.getString("MSG_TITLE_REMOVE");
                break;
            }
        }
        // An empty or unmatched key falls back to the base lookup; MSG_OBJECT always does, because
        // it maps to "".
        if(s1 == null || s1.length() == 0)
            s1 = super.getString(s);
        return s1;
    }

    public boolean canCommitChanges()
    {
        return true;
    }

    public boolean onCommitChanges()
    {
        boolean flag = false;
        // Returns true only if the note store was changed; a missing control or an empty edit
        // leaves it alone and returns false.
        switch(m_iOperation)
        {
        case 1:
            // Add runs only while no appended note exists, so at most one note is appended.
            if(!hasAppendedNote())
            {
                TextArea textarea = (TextArea)getControl("__TEXT_AREA_CONTROL_NAME", TextArea.class);
                if(textarea != null)
                {
                    String s = textarea.getValue();
                    Radio radio = (Radio)getControl("__ALL_RADIO_CONTROL_NAME", Radio.class);
                    if(radio != null)
                    {
                        appendNote(s, radio.getValue());
                        flag = true;
                    }
                }
            }
            break;

        case 2:
            if(hasAppendedNote())
            {
                TextArea textarea1 = (TextArea)getControl("__TEXT_AREA_CONTROL_NAME", TextArea.class);
                if(textarea1 != null)
                {
                    String s1 = textarea1.getValue();
                    // An empty edit does not remove the note; remove is a separate operation.
                    if(s1 != null && s1.length() > 0)
                    {
                        Radio radio1 = (Radio)getControl("__ALL_RADIO_CONTROL_NAME", Radio.class);
                        if(radio1 != null)
                        {
                            boolean flag1 = radio1.getValue();
                            // Removing before appending keeps the edited note last, where the
                            // getters look for it.
                            removeNote();
                            appendNote(s1, flag1);
                            flag = true;
                        }
                    }
                }
            }
            break;

        case 3:
            if(hasAppendedNote())
            {
                removeNote();
                flag = true;
            }
            break;
        }
        return flag;
    }

    protected void initControls()
    {
        switch(m_iOperation)
        {
        case 1:
            Label label = (Label)getControl("__HEADER_LABEL_CONTROL_NAME", Label.class);
            if(label != null)
                label.setLabel(getString("MSG_COMMENT_HEADER"));
            Radio radio = (Radio)getControl("__ALL_RADIO_CONTROL_NAME", Radio.class);
            if(radio != null)
                radio.setValue(true);
            break;

        case 2:
            Label label1 = (Label)getControl("__HEADER_LABEL_CONTROL_NAME", Label.class);
            if(label1 != null)
                label1.setLabel(getString("MSG_COMMENT_HEADER"));
            // With no appended note, edit shows only the header and leaves the fields empty.
            if(hasAppendedNote())
            {
                String s = getNoteText();
                TextArea textarea = (TextArea)getControl("__TEXT_AREA_CONTROL_NAME", TextArea.class);
                if(textarea != null)
                    textarea.setValue(s);
                Radio radio1 = (Radio)getControl("__ALL_RADIO_CONTROL_NAME", Radio.class);
                Radio radio2 = (Radio)getControl("__NEXT_RADIO_CONTROL_NAME", Radio.class);
                if(radio1 != null && radio2 != null)
                {
                    boolean flag = getNotePersistence();
                    radio1.setValue(flag);
                    radio2.setValue(!flag);
                }
            }
            break;

        case 3:
            Label label2 = (Label)getControl("__HEADER_LABEL_CONTROL_NAME", Label.class);
            if(label2 != null)
                label2.setLabel(getString("MSG_REMOVE_COMMENT_HEADER"));
            if(hasAppendedNote())
            {
                TextArea textarea1 = (TextArea)getControl("__TEXT_AREA_CONTROL_NAME", TextArea.class);
                if(textarea1 != null)
                {
                    textarea1.setEnabled(false);
                    textarea1.setValue(getNoteText());
                }
                Radio radio3 = (Radio)getControl("__ALL_RADIO_CONTROL_NAME", Radio.class);
                Radio radio4 = (Radio)getControl("__NEXT_RADIO_CONTROL_NAME", Radio.class);
                if(radio3 != null && radio4 != null)
                {
                    boolean flag1 = getNotePersistence();
                    radio3.setValue(flag1);
                    radio4.setValue(!flag1);
                    // Only the stored choice stays enabled, so the remove view shows the
                    // persistence without letting the user change it.
                    radio3.setEnabled(flag1);
                    radio4.setEnabled(!flag1);
                }
            }
            break;
        }
    }

    protected static final int OP_ADD = 1;
    protected static final int OP_EDIT = 2;
    protected static final int OP_REMOVE = 3;
    protected int m_iOperation;
    public static final String TEXT_AREA_CONTROL_NAME = "__TEXT_AREA_CONTROL_NAME";
    public static final String NEXT_RADIO_CONTROL_NAME = "__NEXT_RADIO_CONTROL_NAME";
    public static final String ALL_RADIO_CONTROL_NAME = "__ALL_RADIO_CONTROL_NAME";
    public static final String HEADER_LABEL_CONTROL_NAME = "__HEADER_LABEL_CONTROL_NAME";
    public static final String OPTION_PANEL_CONTROL_NAME = "__OPTION_PANEL_CONTROL_NAME";
}
