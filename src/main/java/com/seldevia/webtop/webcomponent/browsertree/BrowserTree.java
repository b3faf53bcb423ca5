package com.seldevia.webtop.webcomponent.browsertree;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.control.docbase.DocbaseSelector;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;
import com.seldevia.webtop.control.WebTopBrowserTree;

import java.util.Map;

/**
 * The webtop browser tree component: the browser tree component, which asks for docbase
 * authentication and reads the docbase level node configuration. Its repository selector
 * (docbaseselector) switches the tree to the chosen repository, after a login to it if needed.
 */
public class BrowserTree extends BrowserTreeComponent
{
    public void onInit(ArgumentList args)
    {
        // the page's tree tag (webtopbrowsertree) draws the webtop tree control
        getControl(TREE_CONTROL, WebTopBrowserTree.class);
        // The tree control is created first as a WebTopBrowserTree, so super.onInit finds it
        // already of that class.
        super.onInit(args);
        // the events the repository selector raises on its form
        setEventHandler(EVENT_REQUEST_AUTHENTICATION, EVENT_REQUEST_AUTHENTICATION, this);
        setEventHandler(EVENT_REQUEST_REFRESH, EVENT_REQUEST_REFRESH, this);
    }

    public String[] getEventNames()
    {
        // Both selector events are added to the base component's event names so they are handled
        // here.
        return (String[])Util.concatarray(super.getEventNames(),
            new String[] {EVENT_REQUEST_AUTHENTICATION, EVENT_REQUEST_REFRESH});
    }

    /**
     * A repository without a session: the login to it (or, for the selector's "select a
     * repository" entry, the repository selector) is nested; the tree switches to it on return.
     */
    public void onRequestAuthentication(Control control, ArgumentList args)
    {
        String docbase = args.get("docbase");
        ArgumentList nestArgs = new ArgumentList();
        nestArgs.add("suppressLoginEvent", "true");
        if (DocbaseSelector.SELECT_REPOSITORY_OPTION.equals(docbase))
        {
            setComponentNested("launchrepositoryselector", nestArgs, getContext(),
                new FormActionReturnListener(this, "onReturnFromLogin"));
        }
        else
        {
            // Kept because the login's return values may lack "docbase". onReturnFromLogin falls
            // back to this value.
            m_strRequestedDocbase = docbase;
            nestArgs.add("docbase", docbase);
            setComponentNested("authenticate", nestArgs, getContext(),
                new FormActionReturnListener(this, "onReturnFromLogin"));
        }
    }

    public void onReturnFromLogin(Form form, Map returnValues)
    {
        String docbase = (String)returnValues.get("docbase");
        // The field is cleared after use, so a later return from the repository selector cannot
        // pick up a stale repository.
        if (docbase == null)
            docbase = m_strRequestedDocbase;
        m_strRequestedDocbase = null;
        // The tree switches only when a session now exists; a cancelled or failed login leaves it
        // as it was.
        if (docbase != null && SessionManagerHttpBinding.isConnectedToDocbase(docbase))
            showDocbase(docbase);
    }

    /** A repository with a session: the selector has made it the current one. */
    public void onRequestRefresh(Control control, ArgumentList args)
    {
        // This event's argument is read as "Docbase" with a capital D, unlike the "docbase" of
        // onRequestAuthentication.
        showDocbase(args.get("Docbase"));
    }

    private void showDocbase(String docbase)
    {
        // The current repository is set before the selector and the tree are updated, so the
        // refreshed subtree reads the new repository.
        SessionManagerHttpBinding.setCurrentDocbase(docbase);
        ((DocbaseSelector)getControl("docbaseselector", DocbaseSelector.class)).setValue(docbase);
        // its Cabinets node, now selected, opens as a click opens it: the window's repository and the list
        WebTopBrowserTree tree = (WebTopBrowserTree)getControl(TREE_CONTROL);
        // The click is simulated only when refreshDocbaseSubTree returns true.
        if (tree.refreshDocbaseSubTree(docbase))
            onclickTree(tree, new ArgumentList());
    }

    private String m_strRequestedDocbase = null;

    private static final String EVENT_REQUEST_AUTHENTICATION = "onRequestAuthentication";
    private static final String EVENT_REQUEST_REFRESH = "onRequestRefresh";
}
