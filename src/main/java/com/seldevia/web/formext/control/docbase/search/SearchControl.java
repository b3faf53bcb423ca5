package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class SearchControl extends Control implements ISearchControl{
 
    /**
     * Counter used to generate unique control names
     */
    private static int s_nInstanceCount = 0;
    
    /**
     * Default resource bundle for search control strings
     */
    private static NlsResourceBundle s_bundle = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.search.SearchControlNlsProp");

    /**
     * Search criteria change listeners
     */
    private ArrayList m_listCriteriaListener = new ArrayList();

    /**
     * Parameter: Master Search object
     */
    private RepositorySearch m_search;

    /**
     * Constructor
     */
    public SearchControl()
    {
    }

    /**
     * Builds a query - composes a query expression to match
     * the internal values of the control
     *
     * @param builder - the query builder to be used to build the query by
     * @param expressionSet - the expression set to build into
     * @throws DfException
     */
    public void buildQuery(IDfQueryBuilder builder, IDfExpressionSet expressionSet) throws DfException
    {
    }

    public void clear()
    {
        // Only contained controls implementing ISearchControl are cleared; any others keep their
        // values.
        for (Iterator it = getContainedControls(); it.hasNext();)
        {
            Control c = (Control) it.next();
            if (c instanceof ISearchControl)
                ((ISearchControl) c).clear();
        }
    }

    /**
     *      Updates the search scopes represented by this control
     *
     *      @return     true if the criteria defined by the control differs from the previous
     */
    public boolean updateSearchScopes()
    {
        return false;
    }

    /**
     * Updates the search criteria represented by this control
     *
     * @return true if the criteria defined by the control differs from the previous
     */
    public boolean updateSearchCriteria()
    {
        // Notifies over a copy so listeners may unregister themselves while being notified. The
        // return value stays false regardless.
        for (Iterator it = ((ArrayList)m_listCriteriaListener.clone()).iterator(); it.hasNext();)
            ((ISearchCriteriaListener) it.next()).onSearchCriteriaUpdated(this);
        return false;
    }

    /**
     * Adds a criteria listener to the control
     *
     * @param criteriaListener - the criteria listener
     */
    public void addSearchCriteriaListener(ISearchCriteriaListener criteriaListener)
    {
        if (!m_listCriteriaListener.contains(criteriaListener))
            m_listCriteriaListener.add(criteriaListener);
    }

    /**
     * Removes a criteria listener from the control
     *
     * @param criteriaListener - the criteria listener
     */
    public void removeSearchCriteriaListener(ISearchCriteriaListener criteriaListener)
    {
        m_listCriteriaListener.remove(criteriaListener);
    }


    public boolean bindSearchScopes(IDfQueryBuilder queryBuilder, IDfQueryScope localQueryScope,
            int queryScope, int queryLogicalOp, Set checkNames) throws Exception
    {
          return false;
    }

    public boolean bindSearchSources(IDfQueryBuilder queryBuilder, IDfSearchSource localSearchSources,
            int queryScope, int queryLogicalOp, Set checkNames) throws Exception
    {
          return false;
    }

    /**
     * Binds the criteria of this control into a search query
     *
     * @param queryBuilder - the query builder
     * @param queryExpressionSet - the root expression set to build the query with
     * @param scopeCtrl - the calling search control
     * @param localExpressionSet - the current inner most enclosing expression
     * @param queryScope - the query scope
     * @param queryLogicalOp - the query logical operator
     * @param checkNames - a set of attribute names used by the parent search control to bind
     * @param controlCache - a cache containing binding methods information
     * @return A code for the status of the returned query expression
     */
    public int bindExpression(IDfQueryBuilder queryBuilder, IDfExpressionSet queryExpressionSet,
                                 ISearchControl scopeCtrl, IDfExpression localExpressionSet,
                                 int queryScope, int queryLogicalOp,
                                 Set checkNames, Map controlCache) throws Exception
    {
        // Fixed status code for every input; subclasses that contribute criteria must override
        // this.
        return 400;
    }

    /**
     *      Sets the repository search component that contains the control
     *
     *      @param     search
     */
    public void setRepositorySearch(RepositorySearch search)
    {
        m_search = search;
    }

    /**
     *      Gets the repository search component that contains the control
     *
     *      @return     the repository search component
     */
    public RepositorySearch getRepositorySearch()
    {
        return m_search;
    }

    /**
     * Generates a control name that is not yet used in the given form
     *
     * @param form - the form calling for a generation
     * @return the generated control name
     */
    public static synchronized String getUniqueControlName(Form form)
    {
        // Synchronized because the counter is static and shared by all forms and threads.
        String qID = null;
        String formName = form.getName();
        // A form without a name still gets names, built on this fallback prefix.
        if (formName == null) formName = "_searchform_";
        do
        {
            // Incremented before use, so the first name for form "f" is "f_dmfxs_1". The counter
            // is shared, so numbers are not consecutive within one form.
            s_nInstanceCount++;

            // restart the counter on overflow
            if (s_nInstanceCount <0)
                s_nInstanceCount = 0;
            // Candidates already used by a control in the form are skipped by the loop condition.
            qID = formName + "_dmfxs_" + s_nInstanceCount;
        }
        while (form.getControl(qID) != null);
        return qID;
    }

    public static String getString(String name, Control control)
    {
        String stringVal = null;
        Form form = control.getForm();
        NlsResourceClass nlsClass = form.getNlsClass();
        // A string defined by the form's own NLS class for the current locale takes precedence.
        // Otherwise the default search control bundle is used.
        if ((nlsClass != null) && nlsClass.stringExists(name, LocaleService.getLocale()))
            stringVal = ((Form) form).getString(name);
        else
            stringVal = getNlsBundle().getString(name, LocaleService.getLocale());
        return stringVal;
    }

    public String getString(String name)
    {
        return getString(name, this);
    }

    public static String getString(String name, Object[] args, Control control)
    {
        String stringVal = null;
        Form form = control.getForm();
        NlsResourceClass nlsClass = form.getNlsClass();
        // Same lookup order as the single-argument form, with the arguments applied to whichever
        // source supplies the string.
        if ((nlsClass != null) && nlsClass.stringExists(name, LocaleService.getLocale()))
            stringVal = form.getString(name, args);
        else
            stringVal = getNlsBundle().getString(name, args, LocaleService.getLocale());
        return stringVal;
    }

    public String getString(String name, Object[] args)
    {
        return getString(name, args, this);
    }

    public static boolean isParentControlEnabled(ISearchControl ctrl)
    {
        boolean fEnabled = true;
        // The control must be a Control, and its own enabled flag is not checked. Only its
        // containers are examined.
        Control parent = ((Control)ctrl).getContainer();
        // Stops at the first disabled ancestor; with no container at all the result is true.
        while ((parent != null) && fEnabled)
        {
            fEnabled = parent.isEnabled();
            parent = parent.getContainer();
        }
        return fEnabled;
    }

    /**
     *      Determines whether a control is one that compounds more than one criteria and if it is responsible for a uniting
     *      logical operator between them
     *
     *      @return true if the control compounds more than one logical unit
     */
    public boolean isExpressionSetControl()
    {
    return false;
    }

    /**
     *      Determines the logical operator that will unite two or more sub query criteria generated by the indexed sub
     *      control.
     *
     *      @return     true if the logical operator is OR; otherwise false
     */
    public boolean isLogicalOrOperation()
    {
        return false;
    }

    protected static NlsResourceBundle getNlsBundle()
    {
        return s_bundle;
    }

    /**
     * Gets a configuration element for the given path, looked up in the context of the
     * repository search object type and lookup docbase
     *
     * @param pathString the path of the element to look up
     *
     * @return Reference to the IConfigElement
     * @see IConfigElement
     */
    protected IConfigElement lookupConfigElement(String pathString)
    {
        Context context = new Context(Context.getApplicationContext());
        // Needs the repository search to have been set, as both the type and the lookup docbase
        // come from it.
        context.set("type", getRepositorySearch().getObjectType());
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        // The current docbase is switched so the lookup resolves against the search's lookup
        // docbase. The previous value must be restored afterwards, because it is shared session
        // state.
        SessionManagerHttpBinding.setCurrentDocbase(getRepositorySearch().getLookupDocbase());
        IConfigElement cfgElement = (IConfigElement)ConfigService.getConfigLookup().lookupElement(pathString, context);
        SessionManagerHttpBinding.setCurrentDocbase(currentDocbase);
        return cfgElement;
    }
}
