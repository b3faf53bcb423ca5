/*
 * Turns either a live search (the queryId argument) or an existing persistent search template (the
 * objectId argument) into a new persistent search template. onInit loads the source into
 * m_searchInfo or m_template and then fills the name and description boxes, the make-public
 * checkbox and a multiselector. In that selector the left list holds fixed constraints and the
 * right list holds the free input fields. On commit, save checks that at least one input field is
 * chosen and that the user has write permit on the saved-search folder. It then builds a fresh
 * template from the source definition, carrying the chosen free constraint ids, and stores the
 * make-public choice as a user preference. The inner visitor turns each constraint into an id and
 * label row for the selector, and m_isOk gates both commit and cancel.
 */
package com.seldevia.webcomponent.library.searchtemplate;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.searchtemplates.ConstraintsVisitor;
import com.seldevia.services.searchtemplates.IAttributeConstraint;
import com.seldevia.services.searchtemplates.IConstraint;
import com.seldevia.services.searchtemplates.IFullTextConstraint;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.services.searchtemplates.IRelativeDateConstraint;
import com.seldevia.services.searchtemplates.ISearchTemplate;
import com.seldevia.services.searchtemplates.ISearchTemplateService;
import com.seldevia.services.searchtemplates.IValueListConstraint;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.searchtemplate.SearchTemplateHiddenFixedList;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.savesearch.SaveSearchUtil;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SaveSearchTemplate extends Component
{

    public static final String CONTROL_DESCRIPTION = "object_description";
    public static final String CONTROL_NAME = "object_name";
    public static final String CONTROL_SAVED_QUERY = "saved_query";
    public static final String CONTROL_ERROR_MSG = "error_msg";
    /**
     * Preference key for the user's last make-public choice. initChkBoxes reads it, and
     * updateSaveData writes it only after a template is created.
     */
    public static final String LAST_MAKE_PUBLIC_TEMPLATE = "lastmakepublicsearchtemplate";
    public static final String CONTROL_MAKE_PUBLIC_CHKBOX = "make_public";
    public static final String CONTROL_VARIABLE_SELECTOR = "variable_selector";
    public static final String CONTROL_HIDDEN_VALUES = "hidden_expressions";
    /**
     * Page shown when the source has no overridable constraints or when listing them fails.
     */
    private static final String ERROR_PAGE = "detailmessage";
    /**
     * When both ids are supplied, initSearchData loads from this one and ignores m_templateId.
     */
    private String m_queryId;
    private String m_templateId;
    private SearchInfo m_searchInfo;
    /**
     * This field is transient, so onRecover drops it and reloads it from m_templateId.
     */
    private transient IPersistentSearchTemplate m_template;
    /**
     * Holds a resource key, not display text. onRender resolves it and then clears it, so each
     * message shows on one render only.
     */
    private String m_errorMsg = null;
    /**
     * Cleared by any failure during init, and canCommitChanges and canCancelChanges both return
     * it.
     */
    private boolean m_isOk = true;

    public SaveSearchTemplate()
    {
    }

    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        m_isOk = true;
        m_queryId = argumentlist.get("queryId");
        // A blank or whitespace-only id counts as absent; for example "  " becomes null.
        if(m_queryId != null && m_queryId.trim().length() == 0)
            m_queryId = null;
        m_templateId = argumentlist.get("objectId");
        if(m_templateId != null && m_templateId.trim().length() == 0)
            m_templateId = null;
        // Fails before any control is touched when neither source is given.
        if(m_queryId == null && m_templateId == null)
        {
            m_isOk = false;
            throw new IllegalArgumentException("queryId or objectId must be provided.");
        }
        // Order matters: the init methods below read m_template and m_searchInfo, so the data must
        // be loaded first.
        initSearchData();
        initTextBoxes();
        initChkBoxes();
        initVariables();
    }

    public void onRecover()
    {
        super.onRecover();
        // Both sources are reset and reloaded, but the control values set during onInit are left
        // as they are.
        m_template = null;
        m_searchInfo = null;
        if(m_queryId != null || m_templateId != null)
            initSearchData();
    }

    public void onRender()
    {
        super.onRender();
        String errorText = m_errorMsg == null ? null : getString(m_errorMsg);
        Label label = (Label)getControl(CONTROL_ERROR_MSG, com.seldevia.web.form.control.Label.class);
        label.setLabel(errorText);
        m_errorMsg = null;
        Object obj = null;
        SearchTemplateHiddenFixedList searchtemplatehiddenfixedlist = (SearchTemplateHiddenFixedList)getControl(CONTROL_HIDDEN_VALUES, com.seldevia.web.formext.control.searchtemplate.SearchTemplateHiddenFixedList.class);
        ISearchTemplate isearchtemplate;
        try
        {
            // The template is rebuilt from the source definition on every render, and any
            // DfException becomes a runtime exception.
            isearchtemplate = getSearchTemplateService().createTemplate(getTemplateDefinition());
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        searchtemplatehiddenfixedlist.setTemplate(isearchtemplate);
        searchtemplatehiddenfixedlist.setShowsources(true);
        // The hidden list shows the sources but not the fixed constraints, since the selector
        // already lists those.
        searchtemplatehiddenfixedlist.setShowfixedconstraints(false);
    }

    public boolean canCancelChanges()
    {
        // Cancel is offered only when initialisation succeeded.
        return m_isOk;
    }

    public boolean onCancelChanges()
    {
        // Nothing is persisted before commit, so cancelling has nothing to undo.
        return true;
    }

    public boolean canCommitChanges()
    {
        return m_isOk;
    }

    public boolean onCommitChanges()
    {
        // Reports success only when save actually created a template.
        return save();
    }

    public boolean getIsValid()
    {
        MultiSelector multiselector = (MultiSelector)getControl(CONTROL_VARIABLE_SELECTOR, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        List list = multiselector.getSelectedItems();
        // Setting the key here makes the next render show the message. The result needs both the
        // base validation and at least one free constraint.
        if(list.isEmpty())
            m_errorMsg = "MSG_NO_FREE_CONSTRAINT";
        return super.getIsValid() && !list.isEmpty();
    }

    private void initSearchData()
    {
        // The query source takes precedence. The template is loaded only when no queryId was
        // given.
        if(m_queryId != null)
        {
            m_searchInfo = SearchInfo.getInstance(m_queryId);
            if(m_searchInfo == null)
            {
                m_isOk = false;
                // A missing SearchInfo for the id marks the component failed before the exception
                // is raised.
                throw new WrapperRuntimeException(getString("MSG_CANNOT_GET_SEARCH_SERVICE"), null);
            }
        } else
        {
            m_template = SearchUtil.getSearchTemplateObject(m_templateId);
            if(m_template == null)
            {
                m_isOk = false;
                throw new WrapperRuntimeException(getString("MSG_CANNOT_GET_SEARCH_TEMPLATE"), null);
            }
        }
    }

    private void initTextBoxes()
    {
        Text descriptionText = (Text)getControl(CONTROL_DESCRIPTION, com.seldevia.web.form.control.Text.class);
        Text nameText = (Text)getControl(CONTROL_NAME, com.seldevia.web.form.control.Text.class);
        // There are three cases. An existing template supplies both name and description. A
        // previously saved search supplies only its title as the description. A plain query
        // supplies its query description. In every case except the first, the name box is left
        // empty.
        if(isSavedTemplate())
            try
            {
                descriptionText.setValue(m_template.getDescription());
                nameText.setValue(m_template.getObjectName());
            }
            catch(DfException dfexception)
            {
                throw new WrapperRuntimeException(getString("MSG_CANNOT_GET_TEMPLATE_DATA"), dfexception);
            }
        else
        if(isSavedSearch())
            try
            {
                String searchObjectId = m_searchInfo.getObjectId();
                // The repository name is derived from the search object id, and the stored search
                // is then loaded from that repository's search store. A null title leaves the
                // description untouched.
                String title = SearchUtil.getSearchStoreService(DocbaseUtils.getDocbaseNameFromId(new DfId(searchObjectId))).loadSearch(searchObjectId).getTitle();
                if(title != null)
                    descriptionText.setValue(title);
            }
            catch(DfException dfexception1)
            {
                throw new WrapperRuntimeException(getString("MSG_CANNOT_GET_SEARCH_DATA"), dfexception1);
            }
        else
        if(m_searchInfo != null)
            descriptionText.setValue(m_searchInfo.getQueryDescription());
    }

    private boolean isSavedSearch()
    {
        // A non-empty object id on the SearchInfo means the search was saved before.
        String objectId = m_searchInfo != null ? m_searchInfo.getObjectId() : null;
        return objectId != null && objectId.length() > 0;
    }

    private boolean isSavedTemplate()
    {
        return m_template != null;
    }

    private void initChkBoxes()
    {
        Checkbox checkbox = (Checkbox)getControl(CONTROL_MAKE_PUBLIC_CHKBOX, com.seldevia.web.form.control.Checkbox.class);
        // Precedence is the template's own privacy, then the stored user preference, then a
        // default of true.
        Boolean makePublic = getMakePublicPreference();
        if(isSavedTemplate())
            try
            {
                // Public is the inverse of the template's private flag.
                makePublic = !m_template.isPrivate();
            }
            catch(DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
        // No stored preference and no template source means the box starts checked.
        if(makePublic == null)
            makePublic = Boolean.TRUE;
        checkbox.setValue(makePublic);
    }

    private void initVariables()
    {
        List fixedItems = null;
        List freeItems = null;
        MultiSelector multiselector = (MultiSelector)getControl(CONTROL_VARIABLE_SELECTOR, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        // The left list shows fixed values and the right list shows input fields. Moving a
        // constraint to the right makes it free in the new template.
        multiselector.setItemsLabel(getString("MSG_FIXED_VALUES"));
        multiselector.getItemsListBoxControl().setToolTip(getString("MSG_FIXED_VALUES_TIP"));
        multiselector.setSelectedItemsLabel(getString("MSG_INPUT_FIELDS"));
        multiselector.getSelectedItemsListBoxControl().setToolTip(getString("MSG_INPUT_FIELDS_TIP"));
        try
        {
            ISearchTemplate template;
            if(isSavedTemplate())
                template = m_template;
            else
                template = getSearchTemplateService().createTemplate(m_searchInfo.getSmartListDefinition());
            List overridableConstraints = template.getOverridableConstraints();
            List fixedIds = template.getFixedConstraintsIds();
            List freeIds = template.getFreeConstraintsIds();
            // With no overridable constraints, the error page is selected, but the lists below are
            // still computed and set.
            if(overridableConstraints.isEmpty())
            {
                m_errorMsg = "MSG_CANNOT_SAVE_AS_TEMPLATE";
                m_isOk = false;
                setComponentPage(ERROR_PAGE);
            }
            fixedItems = getFilteredConstraints(fixedIds, overridableConstraints, template);
            freeItems = getFilteredConstraints(freeIds, overridableConstraints, template);
        }
        catch(DfException dfexception)
        {
            m_errorMsg = "MSG_CANNOT_SAVE_AS_TEMPLATE";
            m_isOk = false;
            setComponentPage(ERROR_PAGE);
        }
        multiselector.setItems(fixedItems);
        multiselector.setSelectedItems(freeItems);
    }

    /**
     * Rows come out in the order of overridableConstraints, not constraintIds, and ids that are
     * not overridable are dropped. For example, ids [b, a] with overridable [a, b, c] give rows
     * for a and then b. A constraint can also yield no row at all, as a relative date with zero
     * offset does. Each row is a String[] of id and label.
     */
    private List getFilteredConstraints(List constraintIds, List overridableConstraints, ISearchTemplate isearchtemplate)
        throws DfException
    {
        // The size is only a capacity hint; the visitor decides how many rows are added.
        ArrayList arraylist = new ArrayList(constraintIds.size());
        for(int i = 0; i < overridableConstraints.size(); i++)
        {
            IConstraint iconstraint = (IConstraint)overridableConstraints.get(i);
            if(!constraintIds.contains(iconstraint.getId()))
                continue;
            // A new visitor is made per constraint, but all of them append to the same list.
            ConstraintsDisplayManager constraintsdisplaymanager = new ConstraintsDisplayManager(isearchtemplate, arraylist);
            iconstraint.accept(constraintsdisplaymanager);
        }

        return arraylist;
    }

    /**
     * Both a DfException and a null service mark the component failed and surface as a runtime
     * exception with a localized message.
     */
    private ISearchTemplateService getSearchTemplateService()
    {
        ISearchTemplateService isearchtemplateservice;
        try
        {
            isearchtemplateservice = SearchUtil.getSearchTemplateService();
        }
        catch(DfException dfexception)
        {
            m_isOk = false;
            throw new WrapperRuntimeException(getString("MSG_TEMPLATE_NOT_AVAILABLE"), dfexception);
        }
        if(isearchtemplateservice == null)
        {
            m_isOk = false;
            throw new WrapperRuntimeException(getString("MSG_TEMPLATE_NOT_AVAILABLE"), null);
        }
        return isearchtemplateservice;
    }

    private boolean save()
    {
        boolean isCreated = false;
        // Validation comes first. If it fails, nothing is saved and the error key set by
        // getIsValid is shown.
        if(getIsValid())
            try
            {
                // The service is taken directly from SearchUtil, so a DfException here reaches the
                // catch below without changing m_isOk.
                ISearchTemplateService isearchtemplateservice = SearchUtil.getSearchTemplateService();
                String folderId = SaveSearchUtil.locateSavedSearchFolder(getDfSession());
                // Without write permit on the folder, a non-fatal error is reported and the method
                // returns false.
                if(isSavePermit(folderId, getDfSession()))
                {
                    isCreated = doCreateTemplate(isearchtemplateservice, folderId);
                    if(isCreated)
                    {
                        // Preferences and the query description are updated only after the
                        // template exists.
                        updateSaveData();
                        Text text = (Text)getControl(CONTROL_NAME, com.seldevia.web.form.control.Text.class);
                        // The success message takes the new template's name and the current
                        // repository name as its arguments.
                        MessageService.addMessage(this, "MSG_SUCCESS", new Object[] {
                            text.getValue(), SessionManagerHttpBinding.getCurrentDocbase()
                        });
                    }
                } else
                {
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_NOT_ENOUGHT_RIGHTS", null);
                }
            }
            catch(DfException dfexception)
            {
                Trace.error(this, "Cannot create a search template. Caught: " + dfexception.getMessage(), dfexception);
                // The failure is logged with its cause before being rethrown as a runtime
                // exception.
                throw new WrapperRuntimeException("Impossible to create a search template.", dfexception);
            }
        return isCreated;
    }

    private void updateSaveData()
    {
        // The edited description is written back to the SearchInfo only when the source is a
        // query, not a stored template.
        if(!isSavedTemplate())
        {
            Text text = (Text)getControl(CONTROL_DESCRIPTION, com.seldevia.web.form.control.Text.class);
            m_searchInfo.setQueryDescription(text.getValue());
        }
        Checkbox checkbox = (Checkbox)getControl(CONTROL_MAKE_PUBLIC_CHKBOX, com.seldevia.web.form.control.Checkbox.class);
        // A null checkbox value leaves the stored preference unchanged.
        setMakePublicPreference(checkbox.getValue());
    }

    private boolean doCreateTemplate(ISearchTemplateService isearchtemplateservice, String folderId)
        throws DfException
    {
        // A new template is created from the source definition each time, so a stored source
        // template is not modified. The name and description come from the text boxes.
        ISearchTemplate isearchtemplate = isearchtemplateservice.createTemplate(getTemplateDefinition());
        Text text = (Text)getControl(CONTROL_NAME, com.seldevia.web.form.control.Text.class);
        isearchtemplate.setObjectName(text.getValue());
        text = (Text)getControl(CONTROL_DESCRIPTION, com.seldevia.web.form.control.Text.class);
        isearchtemplate.setDescription(text.getValue());
        MultiSelector multiselector = (MultiSelector)getControl(CONTROL_VARIABLE_SELECTOR, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        List selectedItems = multiselector.getSelectedItems();
        ArrayList arraylist = new ArrayList(selectedItems.size());
        for(int i = 0; i < selectedItems.size(); i++)
        {
            // Each selected item is a row built by ConstraintsDisplayManager, and element 0 is the
            // constraint id.
            String item[] = (String[])selectedItems.get(i);
            arraylist.add(item[0]);
        }

        isearchtemplate.setFreeConstraintsIds(arraylist);
        // The private flag is the inverse of the make-public checkbox. The method returns true
        // whenever no exception is thrown.
        isearchtemplateservice.createPersistentTemplate(isearchtemplate, folderId, !((Checkbox)getControl(CONTROL_MAKE_PUBLIC_CHKBOX, com.seldevia.web.form.control.Checkbox.class)).getValue());
        return true;
    }

    private IDfSmartListDefinition getTemplateDefinition()
        throws DfException
    {
        IDfSmartListDefinition idfsmartlistdefinition;
        // A stored template contributes its original definition, and a query contributes its
        // SearchInfo's smart-list definition.
        if(isSavedTemplate())
            idfsmartlistdefinition = m_template.getOriginalDefinition();
        else
            idfsmartlistdefinition = m_searchInfo.getSmartListDefinition();
        return idfsmartlistdefinition;
    }

    private Boolean getMakePublicPreference()
    {
        Boolean makePublic = null;
        IPreference ipreference = EnvironmentService.getEnvironment().getPreferenceContract();
        try
        {
            // Read at user scope. A null result is handled by initChkBoxes as no stored choice.
            makePublic = ipreference.lookupBoolean(LAST_MAKE_PUBLIC_TEMPLATE, EnvironmentConfigScope.USER);
        }
        catch(EnvironmentPreferenceException environmentpreferenceexception)
        {
            throw new WrapperRuntimeException(environmentpreferenceexception);
        }
        return makePublic;
    }

    private void setMakePublicPreference(Boolean makePublic)
    {
        if(makePublic != null)
        {
            IPreference ipreference = EnvironmentService.getEnvironment().getPreferenceContract();
            try
            {
                // Written at user scope, so the next use of this component for the same user
                // starts with this value.
                ipreference.writeBoolean(LAST_MAKE_PUBLIC_TEMPLATE, makePublic, EnvironmentConfigScope.USER);
            }
            catch(EnvironmentPreferenceException environmentpreferenceexception)
            {
                throw new WrapperRuntimeException(environmentpreferenceexception);
            }
        }
    }

    private boolean isSavePermit(String folderId, IDfSession idfsession)
    {
        boolean canSave = true;
        int permit;
        try
        {
            // The folder object's permit for the current session decides whether saving is
            // allowed.
            IDfSysObject idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(folderId));
            permit = idfsysobject.getPermit();
        }
        catch(DfException dfexception)
        {
            // A failed lookup is treated as having no permit, so saving is refused.
            permit = IDfACL.DF_PERMIT_NONE;
        }
        // Any permit level below write, such as read, refuses the save.
        if(permit < IDfACL.DF_PERMIT_WRITE)
            canSave = false;
        return canSave;
    }

    /**
     * Visitor that appends one String[] row per accepted constraint to a shared list. Element 0 is
     * the constraint id and element 1 is a readable label.
     */
    private class ConstraintsDisplayManager extends ConstraintsVisitor
    {

        private ISearchTemplate m_template_obj;
        private List m_listItems;
        private static final String SEPARATOR_OPEN = " [ ";
        private static final String SEPARATOR_CLOSE = " ] ";
        private static final String VALUE_SEPARATOR = ", ";

        public ConstraintsDisplayManager(ISearchTemplate isearchtemplate, List list)
        {
            m_template_obj = null;
            m_listItems = null;
            m_template_obj = isearchtemplate;
            m_listItems = list;
        }

        /**
         * For example, a full-text value "report" gives the localized full-text word followed by "
         * [ report ] ".
         */
        public void visit(IFullTextConstraint ifulltextconstraint)
        {
            StringBuffer stringbuffer = new StringBuffer(SaveSearchTemplate.this.getString("MSG_FULLTEXT"));
            stringbuffer.append(" [ ");
            stringbuffer.append(ifulltextconstraint.getOriginalValue());
            stringbuffer.append(" ] ");
            String row[] = {
                ifulltextconstraint.getId(), stringbuffer.toString()
            };
            m_listItems.add(row);
        }

        /**
         * The label is the attribute label, the operator in brackets and then, if present, the
         * value in brackets. For example: "Title [ contains ]  [ budget ] ".
         */
        public void visit(IAttributeConstraint iattributeconstraint)
            throws DfException
        {
            IDfSearchTypeAssistant idfsearchtypeassistant = getSearchTypeAssistant();
            StringBuffer stringbuffer = new StringBuffer(idfsearchtypeassistant.getAttributeLabel(iattributeconstraint.getName()));
            stringbuffer.append(" [ ");
            // For date-time attributes, the ">=" and "<=" operators are replaced by localized
            // from-date and to-date words; other operators keep their label.
            if(iattributeconstraint.getDataType() == IDfAttr.DM_TIME)
            {
                String operatorLabel = idfsearchtypeassistant.getSearchOpLabel(iattributeconstraint.getName(), String.valueOf(iattributeconstraint.getSearchOperationCode()));
                if(">=".equals(operatorLabel))
                    stringbuffer.append(SaveSearchTemplate.this.getString("MSG_FROM_DATE"));
                else
                if("<=".equals(operatorLabel))
                    stringbuffer.append(SaveSearchTemplate.this.getString("MSG_TO_DATE"));
                else
                    stringbuffer.append(operatorLabel);
            } else
            {
                stringbuffer.append(idfsearchtypeassistant.getSearchOpLabel(iattributeconstraint.getName(), String.valueOf(iattributeconstraint.getSearchOperationCode())));
            }
            stringbuffer.append(" ] ");
            // A null original value leaves the value bracket out entirely.
            if(iattributeconstraint.getOriginalValue() != null)
            {
                stringbuffer.append(" [ ");
                stringbuffer.append(iattributeconstraint.getOriginalValue());
                stringbuffer.append(" ] ");
            }
            String row[] = {
                iattributeconstraint.getId(), stringbuffer.toString()
            };
            m_listItems.add(row);
        }

        public void visit(IValueListConstraint ivaluelistconstraint)
            throws DfException
        {
            IDfSearchTypeAssistant idfsearchtypeassistant = getSearchTypeAssistant();
            StringBuffer stringbuffer = new StringBuffer(idfsearchtypeassistant.getAttributeLabel(ivaluelistconstraint.getName()));
            stringbuffer.append(" [ ");
            stringbuffer.append(idfsearchtypeassistant.getSearchOpLabel(ivaluelistconstraint.getName(), String.valueOf(ivaluelistconstraint.getSearchOperationCode())));
            stringbuffer.append(" ] ");
            stringbuffer.append(" [ ");
            // Values are joined with ", " and nulls are skipped, so a, null, b shows as "a, b".
            // With no values the bracket is left empty.
            IDfEnumeration idfenumeration = ivaluelistconstraint.getOriginalValues();
            boolean isFirst = true;
            do
            {
                if(!idfenumeration.hasMoreElements())
                    break;
                String value = (String)idfenumeration.nextElement();
                if(value != null)
                {
                    // The flag keeps a separator from being placed before the first non-null
                    // value.
                    if(isFirst)
                        isFirst = false;
                    else
                        stringbuffer.append(", ");
                    stringbuffer.append(value);
                }
            } while(true);
            stringbuffer.append(" ] ");
            String row[] = {
                ivaluelistconstraint.getId(), stringbuffer.toString()
            };
            m_listItems.add(row);
        }

        public void visit(IRelativeDateConstraint irelativedateconstraint)
            throws DfException
        {
            // A zero offset adds no row, so such a constraint does not appear in either selector
            // list.
            if(irelativedateconstraint.getRelativeTime() == 0)
            {
                return;
            } else
            {
                IDfSearchTypeAssistant idfsearchtypeassistant = getSearchTypeAssistant();
                StringBuffer stringbuffer = new StringBuffer(idfsearchtypeassistant.getAttributeLabel(irelativedateconstraint.getName()));
                stringbuffer.append(" [ ");
                // The localized key is built from direction and unit. For example, relativeTime -3
                // with unit 2 gives MSG_PREVIOUS_MONTH.
                stringbuffer.append(SaveSearchTemplate.this.getString("MSG_" + parseDate(irelativedateconstraint.getRelativeTime(), irelativedateconstraint.getTimeUnit())));
                stringbuffer.append(" ] ");
                String row[] = {
                    irelativedateconstraint.getId(), stringbuffer.toString()
                };
                m_listItems.add(row);
                return;
            }
        }

        /**
         * Fallback for other constraint kinds: the label is the constraint's toString.
         */
        public void visit(IConstraint iconstraint)
        {
            StringBuffer stringbuffer = new StringBuffer(iconstraint.toString());
            String row[] = {
                iconstraint.getId(), stringbuffer.toString()
            };
            m_listItems.add(row);
        }

        private IDfSearchTypeAssistant getSearchTypeAssistant()
            throws DfException
        {
            // The template's query definition is cast to IDfQueryBuilder. The type assistant is
            // taken for the object type that query searches.
            IDfQueryBuilder idfquerybuilder = (IDfQueryBuilder)m_template_obj.getOriginalDefinition().getQueryDefinition();
            return idfquerybuilder.getMetadataMgr().getTypeAssistant(idfquerybuilder.getObjectType());
        }

        private String parseDate(int relativeTime, int timeUnit)
        {
            String unitName;
            // Units 1, 2, 4 and 5 map to YEAR, MONTH, WEEK and DAY, and 3 or any other value falls
            // back to YEAR.
            switch(timeUnit)
            {
            case 1:
                unitName = "YEAR";
                break;

            case 2:
                unitName = "MONTH";
                break;

            case 4:
                unitName = "WEEK";
                break;

            case 5:
                unitName = "DAY";
                break;

            case 3:
            default:
                unitName = "YEAR";
                break;
            }
            // Negative offsets read as PREVIOUS and positive ones as NEXT. Zero is never passed,
            // because visit returns early for it.
            String direction = relativeTime < 0 ? "PREVIOUS" : "NEXT";
            return direction + "_" + unitName;
        }
    }

}
