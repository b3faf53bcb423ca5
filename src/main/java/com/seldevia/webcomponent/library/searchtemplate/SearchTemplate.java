/*
 * Shows one saved search template as a fill-in form and runs it as a search. onInit requires an
 * objectId, loads the template and fills the form, the hidden fixed constraints, the description
 * and the source list, optionally refilling the form from a previous search named by queryId. On
 * commit, search turns the form values into a smart list definition through the search template
 * service, and doSearch navigates to the search component with the new query id. The template
 * object is transient, so onRecover reloads it from the stored object id.
 */
package com.seldevia.webcomponent.library.searchtemplate;

import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.searchtemplate.SearchTemplateFreeList;
import com.seldevia.web.formext.control.searchtemplate.SearchTemplateHiddenFixedList;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.Iterator;
import java.util.Map;

public class SearchTemplate extends Component implements IActionCompleteListener
{
    public static final String CONTROL_DESCRIPTION = "object_description_control";

    public static final String CONTROL_SOURCES = "object_selected_sources_control";

    public static final String CONTROL_TEMPLATE_FORM = "template_form_control";

    public static final String CONTROL_LINK = "template_link_control";

    public static final String CONTROL_LINK_IMAGE = "template_link_image_control";

    public static final String CONTROL_PANEL = "template_panel_control";

    public static final String CONTROL_HIDDEN_CONSTRAINTS = "template_hidden_cstrts_control";

    public static final String TEMPLATE_ID = "dmc_search_template_id";

    public static final String TEMPLATE_VALUES = "dmc_search_template_values";

    /**
     * Not serialized with the component; onRecover restores it from m_objectId.
     */
    private transient IPersistentSearchTemplate m_template;

    private String m_objectId = null;

    private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";

    private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_objectId = args.get("objectId");
        String queryId = args.get("queryId");
        // A missing or empty objectId, or one that resolves to no template, fails initialization
        // with IllegalArgumentException.
        if (m_objectId == null || m_objectId.length() == 0)
        {
            throw new IllegalArgumentException("The objectId is mandatory.");
        }
        m_template = SearchUtil.getSearchTemplateObject(m_objectId);
        if (m_template == null)
        {
            throw new IllegalArgumentException("The objectid is invalid. Impossible to get the search template. objectId = " +
                                               m_objectId);
        }
        initializeControls(queryId);
    }

    public void onRecover()
    {
        super.onRecover();
        m_template = null;
        if (m_objectId != null)
            m_template = SearchUtil.getSearchTemplateObject(m_objectId);
    }

	public void onComplete(String name, boolean success, Map returnVal) {
	}

    public void onShowOrHideMore(Link link, ArgumentList args)
    {
        Link linkControl = (Link)getControl(CONTROL_LINK, Link.class);
        Link linkCtrlImg = (Link)getControl(CONTROL_LINK_IMAGE, Link.class);
        boolean isVisible;
        // Either link may be clicked: the text link matches by its show-more label and the image
        // link by its closed-triangle style, and both links are then switched together to stay in
        // step with the panel.
        if (link.getLabel().equals(getString("MSG_SHOW_MORE")) ||
            ((link.getCssClass()).equals(SHOW_MORE_TRIANGLE_STYLE)))
        {
            linkControl.setLabel(getString("MSG_HIDE_MORE"));
            linkControl.setToolTip(getString("MSG_HIDE_MORE_TIP"));
            linkCtrlImg.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
            linkCtrlImg.setToolTip(getString("MSG_HIDE_MORE_TIP"));
            isVisible = true;
        }
        else
        {
            linkControl.setLabel(getString("MSG_SHOW_MORE"));
            linkControl.setToolTip(getString("MSG_SHOW_MORE_TIP"));
            linkCtrlImg.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
            linkCtrlImg.setToolTip(getString("MSG_SHOW_MORE_TIP"));
            isVisible = false;
        }
        ((Panel)getControl(CONTROL_PANEL, Panel.class)).setVisible(isVisible);
    }

    public boolean onCommitChanges()
    {
        boolean success = search();
        // The success return value is only set when search returned true.
        if (success) setReturnValue("success", "true");
        return success;
    }

    public void doClear()
    {
        ((SearchTemplateFreeList)getControl(CONTROL_TEMPLATE_FORM, SearchTemplateFreeList.class)).resetControlValues();
    }

    private void initializeControls(String queryId)
    {

        SearchTemplateFreeList freeCtrl = (SearchTemplateFreeList)getControl(CONTROL_TEMPLATE_FORM,
                                                                             SearchTemplateFreeList.class);
        freeCtrl.setObjectId(m_objectId);

        // queryId names an earlier search whose SearchInfo holds the form values that search
        // stored under TEMPLATE_VALUES; an unknown id leaves the form without old values.
        if (queryId != null && queryId.length() > 0)
        {   // refill the form with the values of the previous search
            SearchInfo info = SearchInfo.getInstance(queryId);

            if (info != null)
            {
                Map oldvalues = (Map)info.getProperties().get(TEMPLATE_VALUES);
                freeCtrl.setOldValues(oldvalues);
            }
        }
        Link linkControl = (Link)getControl(CONTROL_LINK, Link.class);
        // The links start in the hide-more state, which onShowOrHideMore treats as the panel being
        // open.
        linkControl.setLabel(getString("MSG_HIDE_MORE"));
        linkControl.setToolTip(getString("MSG_HIDE_MORE_TIP"));

        SearchTemplateHiddenFixedList hidden =
            (SearchTemplateHiddenFixedList)getControl(CONTROL_HIDDEN_CONSTRAINTS, SearchTemplateHiddenFixedList.class);
        hidden.setObjectId(m_objectId);
        // The hidden list shows only the template's fixed constraints; sources are shown
        // separately in the sources label below.
        hidden.setShowsources(false);
        hidden.setShowfixedconstraints(true);

        Label label = (Label)getControl(CONTROL_DESCRIPTION, Label.class);
        String description;
        try
        {
            description = m_template.getDescription();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        label.setLabel(description);

        label = (Label)getControl(CONTROL_SOURCES, Label.class);
        StringBuffer sources = new StringBuffer(20);
        try
        {
            for (Iterator iter = m_template.getSources().iterator(); iter.hasNext();)
            {
                IDfSearchSource source = (IDfSearchSource)iter.next();
                // Sources are joined by display name with ", ", e.g. three sources give "a, b, c".
                if (sources.length() > 0) sources.append(", ");
                sources.append(SearchUtil.getDisplaySourceName(source.getName()));
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        label.setLabel(sources.toString());
    }

    private boolean search()
    {
        // An invalid form returns false without calling the service.
        if (getIsValid())
        {
            // the form is valid
            boolean bSuccess = true;

            Map map = ((SearchTemplateFreeList)getControl(CONTROL_TEMPLATE_FORM,
                                                          SearchTemplateFreeList.class)).getValues();

            try
            {
                IDfSmartListDefinition sld =
                    SearchUtil.getSearchTemplateService().instantiate(m_template, map);
                SearchInfo info = new SearchInfo();
                info.setSmartListDefinition(sld);

                // Storing the template id and values lets initializeControls refill the form when
                // a later SearchTemplate is given this query id.
                info.getProperties().put(TEMPLATE_ID, m_objectId);
                info.getProperties().put(TEMPLATE_VALUES, map);
                bSuccess = true;
                doSearch(info);
            }
            catch (DfException dfx)
            {
                // A service failure is only traced; the caller gets false and no navigation
                // happens.
                bSuccess = false;
                Trace.error(this, "", dfx);
            }
            return bSuccess;
        }

        return false;

    }

    protected void doSearch(SearchInfo info)
    {
        Context context = new Context(getContext());
        ArgumentList args = new ArgumentList();
        // The template's objectId and queryId are dropped from the copied context, and type is set
        // to the query builder's object type.
        context.remove("objectId");
        context.remove("queryId");
        String engineName = info.getQueryBuilder().getObjectType();
        context.set("type", engineName);
        args.replace("type", engineName);
        args.replace("queryId", info.getQueryId());
        args.replace("query", info.getQueryId());
        args.replace("queryType", "queryId");

        String comp = "search";
        boolean isPortalMode = false;
        // In a portal environment the target becomes searchcontainer, with component=search passed
        // as an argument.
        if (EnvironmentService.getEnvironment() != null && EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            isPortalMode = true;
            args.replace("component", comp);
            comp = "searchcontainer";
        }

        Form parent = getTopForm();
        if (parent instanceof Component)
        {
            Form caller = getCallerForm();
            // Without a distinct caller the top form is replaced (nested in portal mode); with a
            // caller a return jump is used, except for a portal caller that itself has no caller.
            if (caller == null || caller == this)
            {
                if (isPortalMode)
                    ((Component)parent).setComponentNested(comp, args, context, null);
                else ((Component)parent).setComponentJump(comp, args, context);
            }
            else
            {
                if (isPortalMode && caller.getCallerForm() == null && caller instanceof Component)
                {
                    // A leaf container in portal mode jumps into the containee as nested.
                    ((Component)parent).setComponentNested(comp, args, context, null);
                }
                else
                    ((Component)parent).setComponentReturnJump(comp, args, context);
            }
        }
    }
}
