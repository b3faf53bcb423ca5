/*
 * Form component for formal record attributes built around the "xform1" XForms control. On init it
 * registers a listener that routes the form's attachment-change event to onChangeAttachment. It
 * also picks an event-change handler class from the record's type hierarchy. Attachment changes
 * and button clicks are forwarded, in order, to each handler in m_listeners. Committing saves the
 * form only after the parent commit succeeds, and initReadOnly forces read-only mode under certain
 * permit and checkout conditions.
 */
package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormalRecordAttributes extends XFormsComponent
{
    /**
     * When an XForms control initializes and declares ON_CHANGE_ATTACHMENT among its events, that
     * event is bound to the form's onChangeAttachment method.
     */
    class FormalRecordXFormsControlListener
        implements IControlListener
    {

        public void onControlInitialized(Form form, Control control)
        {
            if(control instanceof XForms)
            {
                XForms xforms = (XForms)control;
                String eventNames[] = xforms.getEventNames();
                if(eventNames != null)
                {
                    Set eventNameSet = new HashSet();
                    for(int i = 0; i < eventNames.length; i++)
                        eventNameSet.add(eventNames[i]);

                    if(eventNameSet.contains(XForms.ON_CHANGE_ATTACHMENT))
                        xforms.setEventHandler(XForms.ON_CHANGE_ATTACHMENT, "onChangeAttachment", form);
                }
            }
        }

        FormalRecordXFormsControlListener()
        {
        }
    }


    public FormalRecordAttributes()
    {
        m_listeners = new ArrayList();
    }

    /**
     * The listener is added before the handler lookup; the lookup reads the record type through
     * the object behind xform1.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        XForms xform = (XForms)getControl("xform1", XForms.class);
        FormalRecordXFormsControlListener listener = new FormalRecordXFormsControlListener();
        addControlListener(listener);
        addEventChangeHandler();
    }

    /**
     * saveForm runs only when the parent commit returned true, and its result becomes the commit
     * result. Any exception it throws is rethrown as a WrapperRuntimeException.
     */
    public boolean onCommitChanges()
    {
        boolean result = super.onCommitChanges();
        if(result)
            try
            {
                XForms xform = (XForms)getControl("xform1", XForms.class);
                result = xform.saveForm();
            }
            catch(Exception e)
            {
                throw new WrapperRuntimeException(e);
            }
        return result;
    }

    public boolean canCancelChanges()
    {
        return true;
    }

    /**
     * Updates are forwarded only when changedControlId names an XFormsControl on this form; other
     * IDs are ignored without error.
     */
    public void onChangeAttachment(Control arg0, ArgumentList args)
    {
        Control control = getControl(args.get("changedControlId"));
        if(control != null && (control instanceof XFormsControl))
            try
            {
                updateChanges(args);
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
    }

    /**
     * Clicks without a triggerId, or with an empty one, are ignored.
     */
    public void onClickButton(Control control, ArgumentList args)
    {
        String triggerId = args.get("triggerId");
        if(triggerId != null && triggerId.length() > 0)
            try
            {
                handleButtonClicked(args);
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
    }

    protected void addEventChangeHandler()
    {
        try
        {
            FormalRecordEventChangeHandler fREvtHandler = getEventHandler();
            if(fREvtHandler != null)
                m_listeners.add(fREvtHandler);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns null when no type in the supertype list has a mapped handler, and then
     * addEventChangeHandler adds nothing. The chosen class is instantiated reflectively and
     * initialized with this component. Any failure in that step is wrapped in a DfException.
     */
    private FormalRecordEventChangeHandler getEventHandler()
        throws DfException
    {
        FormalRecordEventChangeHandler fREventHandler = null;
        String eventHandler = null;
        Map evtHandlerMap = getEventHandlers();
        // The last matching type in the supertype list wins
        List superTypeList = DataDictionaryUtil.getSuperTypeList(getDfSession(), getRecordType());
        for(int i = 0; i < superTypeList.size(); i++)
        {
            String key = (String)superTypeList.get(i);
            if(evtHandlerMap.containsKey(key))
                eventHandler = (String)evtHandlerMap.get(key);
        }

        if(eventHandler != null)
            try
            {
                fREventHandler = (FormalRecordEventChangeHandler)Class.forName(eventHandler).newInstance();
                fREventHandler.initialize(this);
            }
            catch(Exception e)
            {
                throw new DfException(e);
            }
        return fREventHandler;
    }

    /**
     * Class names are built from the runtime class's package. A subclass in another package
     * therefore looks up handler classes in its own package.
     */
    protected Map getEventHandlers()
    {
        Map map = new HashMap();
        String pkgName = getClass().getPackage().getName();
        map.put("rm_dod5015ch2record", pkgName + "." + "DoD5015Ch2EventChangeHandler");
        map.put("rm_dod5015ch4record", pkgName + "." + "DoD5015Ch4EventChangeHandler");
        return map;
    }

    /**
     * The type name of the repository object shown in xform1; a DfException becomes a runtime
     * exception.
     */
    protected String getRecordType()
    {
        String recordType;
        try
        {
            XForms xform = (XForms)getControl("xform1", XForms.class);
            IDfId objectId = xform.getObjectId();
            IDfPersistentObject sysObj = getDfSession().getObject(objectId);
            recordType = sysObj.getType().getName();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return recordType;
    }

    private void updateChanges(ArgumentList args)
        throws DfException
    {
        for(int i = 0; i < m_listeners.size(); i++)
            ((FormalRecordEventChangeHandler)m_listeners.get(i)).update(args);

    }

    private void handleButtonClicked(ArgumentList args)
        throws DfException
    {
        for(int i = 0; i < m_listeners.size(); i++)
            ((FormalRecordEventChangeHandler)m_listeners.get(i)).onClickButton(args);

    }

    /**
     * Every string except MSG_TITLE and MSG_OBJECT may be overwritten.
     */
    protected boolean overwriteString(String name)
    {
        boolean overwrite = true;
        if(name.equals("MSG_TITLE") || name.equals("MSG_OBJECT"))
            overwrite = false;
        return overwrite;
    }

    /**
     * Read-only is set when the object's permit is below 6, when it is checked out and
     * isCheckedOutBy(null) is false, or when it is frozen. The flag is only ever set to true here,
     * and its value is copied into the readOnly argument before the parent runs.
     */
    protected void initReadOnly(ArgumentList args)
        throws DfException
    {
        String objectId = args.get("objectId");
        IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(objectId));
        if(sysObject != null && (sysObject.getPermit() < 6 || sysObject.isCheckedOut() && !sysObject.isCheckedOutBy(null) || sysObject.isFrozen()))
            m_isReadOnly = true;
        args.replace("readOnly", Boolean.toString(m_isReadOnly));
        super.initReadOnly(args);
    }

    /**
     * Event-change handlers that receive update and onClickButton calls, in the order they were
     * added.
     */
    protected List m_listeners;
}
