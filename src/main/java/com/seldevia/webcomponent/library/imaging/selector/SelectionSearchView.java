/*
 * Shows an XForms search form and gathers the objects the user selects for its
 * SelectionDialogBoxContainer. onInit registers the view as control listener and loads the form:
 * getFormInstance parses an instance document either from a saved search or from a search
 * template's default content. The search button switches the first list view control into search
 * mode. A click on an object stores its id and asks the container to commit. onCommitChanges then
 * combines that id with the comma-separated ids from the container's hidden text and hands the
 * list back to the container.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListViewControl;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SelectionSearchView extends XFormsComponent
        implements IControlListener {

    ///////////////////////////////////////////////////////////////////////
    // members
    ///////////////////////////////////////////////////////////////////////

    // for return
    private String m_objectId = "";
    /**
     * Set to true by onClickObject after it asks the container to commit, and cleared at the end
     * of onCommitChanges; while true the multiselect fallback is skipped.
     */
    private boolean m_doubleClick = false;
    /**
     * Filled by onControlInitialized; getListViewControl needs it set before being called.
     */
    private XFormsListViewControl m_listViewControl = null;

    ///////////////////////////////////////////////////////////////////////
    // constants
    ///////////////////////////////////////////////////////////////////////

    private static final String EVENT__SEARCH = "onClickSearch";

    public static final String SAVED_SEARCHES_TEMPLATEID = "searchtemplate_id";

    public static final String CTRL_TITLE_LABEL = "CTRL_TITLE_LABEL";

    /** error messages */
    private static final String MSG_FAILED_LOAD_TEMPLATE_ERR = "MSG_FAILED_LOAD_TEMPLATE_ERR";

    ///////////////////////////////////////////////////////////////////////
    // override/implement
    ///////////////////////////////////////////////////////////////////////

    public void onInit(ArgumentList args) {
        // Runs before loadSearchForm, which looks up the xform1 control.
        super.onInit(args);

        // add the component as a control listener for events
        addControlListener(this);

        try {
            // load the template form by default
            loadSearchForm(args);
        }
        catch (DfException e) {
            // onInit cannot throw checked exceptions, so the DfException is wrapped in an
            // unchecked one.
            throw new WrapperRuntimeException(e);
        }
    }

    public void onExit() {
        removeControlListener(this);
        super.onExit();
    }

    public void loadSearchForm(ArgumentList args) throws DfException {
        XForms xform = (XForms) getControl("xform1",
                XForms.class);
        xform.setObjectId(null);
        // The instance may be null when loading failed, since getFormInstance reports errors
        // instead of throwing them.
        xform.setInstance(getFormInstance(args));
        // getFormInstance has already run and, for a saved search, added searchtemplateId to args,
        // so the id can be present even when the caller passed only savedsearchObjectId.
        String templateId = args.get("searchtemplateId");
        if (templateId != null) {
            DfId templateDfId = new DfId(templateId);
            xform.setTemplateId(templateDfId);
        }
    }

    /**
     * Returns the parsed instance document, or null after any failure, which is reported as a
     * non-fatal error and traced.
     */
    protected Document getFormInstance(ArgumentList args) throws DfException {
        Document xmlStream = null;
        ByteArrayInputStream inForm = null;
        try {
            IDfClient client = DfClient.getLocalClient();
            DocumentBuilderFactory fctory = DocumentBuilderFactory.newInstance();
            fctory.setNamespaceAware(true);
            fctory.setValidating(false);
            // do not resolve external entities or DTDs
            fctory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fctory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fctory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fctory.setExpandEntityReferences(false);
            DocumentBuilder builder = fctory.newDocumentBuilder();

            String savedSearchId = args.get("savedsearchObjectId");
            String searchTemplateId = args.get("searchtemplateId");
            String docbaseName = getDfSession().getDocbaseName();

            // A saved search takes precedence over a directly given template id; its template id
            // is read from the searchtemplate_id attribute of the saved object.
            if ((savedSearchId != null) && (savedSearchId.length() > 0)) {
                DfId id = new DfId(savedSearchId);
                IDfSysObject savedSearch = (IDfSysObject) getDfSession().getObject(id);
                searchTemplateId = savedSearch.getString(SAVED_SEARCHES_TEMPLATEID);
                // Both values are added to the caller's argument list so later steps, such as
                // loadSearchForm, can read them.
                args.add("searchtemplateId", searchTemplateId);
                args.add("savedsearchName", savedSearch.getObjectName());
                IFormService formService = (IFormService) client.newService(
                        IFormService.class.getName(),
                        getDfSession().getSessionManager());
                DfId searchTemplateDfId = new DfId(searchTemplateId);
                // The saved search's instance content is read through the form service, using the
                // saved object id and its template id.
                inForm = formService.getInstanceContent(id, searchTemplateDfId,
                        false, docbaseName);
            }
            else if ((searchTemplateId != null) && (searchTemplateId.length() > 0)) {
                IWebFormTemplateService templateService = (IWebFormTemplateService) client.newService(
                        IWebFormTemplateService.class.getName(),
                        getDfSession().getSessionManager());
                // Without a saved search the template's default instance content is used.
                inForm = templateService.getDefaultInstanceContentFromTemplate(
                        new DfId(searchTemplateId), docbaseName);
            }
            else {
                // With neither id the generic exception lands in the catch below and is reported
                // like any other load failure.
                throw new Exception(
                        "Search template id or saved search object id is needed!");
            }

            xmlStream = builder.parse(inForm);
        }
        catch (Exception e) {
            // The cause is passed as null here; the exception itself only goes to the trace log.
            WebComponentErrorService.getService().setNonFatalError(
                    this,
                    MSG_FAILED_LOAD_TEMPLATE_ERR,
                    null);
            Trace.error(e.getMessage(), e);
        }
        finally {
            // The stream is closed in every case, and a failure while closing is ignored.
            try {
                if (inForm != null) {
                    inForm.close();
                }
            }
            catch (Exception exIgnored) {
                // ignored
            }
        }

        return xmlStream;
    }

    ////////////////////////////////////////////////////////////////////////////
    // onClickButton
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Handles button clicks for the component and calls methods to handle button events.
     *
     * @param control the button control that sends the event
     * @param args processing arguments
     */
    public void onClickButton(Control control, ArgumentList args) {
        String eventName = args.get("eventName");
        // Only the onClickSearch event is handled; any other event name does nothing.
        if (eventName.equals(EVENT__SEARCH)) {
            onSearchTrigger(control, args);
        }
    }

    /**
     * Process the search trigger event.
     *
     * @param control the selector control
     * @param args processing arguments
     */
    public void onSearchTrigger(Control control,
            ArgumentList args) {
        XForms xforms = (XForms) control;
        Map lvcMap = (xforms).getIncludedFormsControls();
        XFormsListViewControl listViewControl = null;
        // Takes the first list view control that the included controls' map yields; any others are
        // left unchanged.
        for (Iterator itr = lvcMap.values().iterator();
                itr.hasNext(); ) {
            Control itemControl = (Control) itr.next();
            if ((itemControl != null) && (itemControl instanceof XFormsListViewControl)) {
                listViewControl = (XFormsListViewControl) itemControl;
                break;
            }
        }

        if (listViewControl != null) {
            // Puts the list into search mode and turns off its context menu; with no list view
            // control found, nothing changes.
            listViewControl.setSearchMode(true);
            listViewControl.setEnableContextMenu(false);
        }
    }

    /**
     * Handles click event for cancel.
     *
     * @param control transition from button to form generated event
     * @param args arglist arguments
     */
    public void onCancelTrigger(Control control, ArgumentList args) {
        ((Component) getTopForm()).setComponentReturn();
    }

    // end button click handling

    ///////////////////////////////////////////////////////////////////////
    // object selection handling
    ///////////////////////////////////////////////////////////////////////
    /**
     * Handles the clicks done for selecting an object
     *
     * @param control object control that sends the event
     * @param args processing arguments
     */
    public void onClickObject(Control control, ArgumentList args) {
        // The clicked id is kept for onCommitChanges; a commit is requested only when the
        // container is a SelectionDialogBoxContainer.
        m_objectId = args.get("objectId");
        Component cont = (Component)getContainer();
        if (cont instanceof SelectionDialogBoxContainer )
        {
            // normal multiple selection
            ((SelectionDialogBoxContainer)cont).handleContainedComponentCommit();
        }
        m_doubleClick = true;
    }

    /**
     * Processes the submit action necessary to get values from the client to the
     * server. This is called automatically by the container.
     */
    public boolean onCommitChanges() {
        // Nothing sets this to false, so the method returns true.
        boolean isSuccess = true;
        /* Passing the object_id to return listener */
        if (!m_doubleClick) {
            // no object id from a double click: fall back to the multiselect control
            if ((m_objectId == null) ||
                (m_objectId.length() == 0)) {
                // Falls back to the multiselect control only when neither a click has occurred nor
                // an id is stored.
                getLastSelectedItem();
            }
        }
        // E.g. stored id "A" and hidden text "B,,C" give [A, B, C]; duplicates are kept, so "A" in
        // both places appears twice.
        List selectedList = new ArrayList();
        if ((m_objectId != null) && (m_objectId.length() > 0)) {
            selectedList.add(m_objectId);
        }

        Component cont = (Component)getContainer();
        if (cont instanceof SelectionDialogBoxContainer )
        {
            // normal multiple selection
            String list = ((SelectionDialogBoxContainer)cont).getHiddenTextValue();
            if (list != null && list.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(list, ",");
                while (st.hasMoreTokens())
                {
                    String num = st.nextToken();
                    if ( (num != null) && (num.length() > 0))
                    {
                        selectedList.add(num);
                    }
                }
            }
        }

        ((SelectionDialogBoxContainer)cont).
            setReturnValueForSelectedObjects(selectedList);

        // Only the click flag is reset; m_objectId keeps its value, so a later commit without a
        // new click includes it again.
        m_doubleClick = false;
        return isSuccess;
    }
    ///////////////////////////////////////////////////////////////////////
    // getter/setter
    ///////////////////////////////////////////////////////////////////////
    protected void getLastSelectedItem() {
        // Reads the item argument lists of the "multi" action multiselect control.
        ActionMultiselect multiSelectCtrl = (ActionMultiselect) getControl(
                "multi",
                ActionMultiselect.class);
        ArgumentList selectedItem = null;
        ArgumentList[] itemList = multiSelectCtrl.getMultiselectItemArgs();
        for (int i = 0; i < itemList.length; i++) {
            selectedItem = itemList[i];
            char compTypes = 'Q';
        }

    }

    /**
     * Registers the first list view control's tag in xform1 as a one-entry inline render list; if
     * the tag lookup returns null, an empty list is added instead.
     */
    protected void setupInlineRenderListForDatagrid(String sAttrName) {
        XForms xf = (XForms) getControl("xform1");
        if (xf != null) {
            Object objControl = null;
            Map lvcMap = xf.getIncludedFormsControls();
            for (Iterator itr = lvcMap.values().iterator();
                    itr.hasNext(); ) {
                objControl = itr.next();
                if ((objControl instanceof Control) &&
                        (objControl instanceof XFormsListViewControl)) {
                    XFormsControlTag listViewCtrl = xf.getIncludedFormsControlTag(((
                            XFormsListViewControl) objControl).
                            getXFormsElementId());
                    List list = new ArrayList();
                    if (listViewCtrl != null) {
                        list.add(listViewCtrl);
                    }
                    xf.addInlineRenderControlTagList(list);
                    break;
                }
            }
        }
    }

    /**
     * Stores the list view control and disables its context menu.
     *
     * @param listviewControl the initialized list view control
     */
    private void setXFormsListViewControl(XFormsListViewControl listviewControl) {
        m_listViewControl = listviewControl;
        // The context menu is turned off as soon as the control is captured.
        m_listViewControl.setEnableContextMenu(false);
    }

    public ListViewControl getListViewControl() {
        // Returns the engine-level list view element wrapped by the captured control.
        return m_listViewControl.getElement();
    }

    public String getType() {
        // The object type comes from the init argument r_object_type.
        return getInitArgs().get("r_object_type");
    }

    public void onControlInitialized(Form form, Control ctrl) {
        // Only list view controls are captured; a later one replaces an earlier one.
        if (ctrl instanceof XFormsListViewControl) {
            setXFormsListViewControl( (XFormsListViewControl) ctrl);
        }

    }

}
