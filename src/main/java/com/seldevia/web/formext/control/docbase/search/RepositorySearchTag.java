package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.validator.IValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * The body is evaluated at least twice. The first pass creates the contained controls, and the
 * later pass renders them once containership is initialized.
 */
public class RepositorySearchTag extends SearchControlTag
{
    //~ Methods ==========================================================

    protected Class getControlClass()
    {
        return (RepositorySearch.class);
    }

    public int doAfterBody()
        throws JspException
    {
        int nResult = SKIP_BODY;
        RepositorySearch rsSearch = (RepositorySearch) getControl();

        // All contained controls are initialized when
        // isContainershipInitialized() is true
        if (!rsSearch.isContainershipInitialized())
        {
            // If contained controls are not initialized, request another
            // rendering pass
            rsSearch.setContainershipInitialized();
            // First pass: reset control indices and drop unnamed controls, then return
            // EVAL_BODY_AGAIN so the body runs once more.
            restartRender();
            nResult = EVAL_BODY_AGAIN;

            // Passes false here, while the sync validator passes true when the form is validated.
            rsSearch.updateSearchState(false);

            try
            {
                // The first pass's output is discarded so that only the final pass is written.
                // getBodyContent() may be null, so it is checked first.
                if (getBodyContent() != null)
                    getBodyContent().clear();
            }
            catch (IOException ioex)
            {
                throw new JspException(ioex);
            }
        }
        else
        {
            // If there's a query binding exception, trash the search and don't
            // set up SearchStateSyncValidator
            if (rsSearch.getQueryBindingException() != null)
            {
                // On a query binding exception the output is discarded and no sync validator is
                // installed.
                try
                {
                    if (getBodyContent() != null)
                        getBodyContent().clear();
                }
                catch (IOException ioex)
                {
                    throw new JspException(ioex);
                }

                nResult = super.doAfterBody();
            }
            else
            {
                // Replace the sync validator for the search, so the search
                // state is updated when the form is validated.
                String strFormName = rsSearch.getName() + "_reposearchSyncDispatcher";
                // The validator name is derived from the search name, for example
                // "search1_reposearchSyncDispatcher". Any existing one is removed, then fetched
                // again by class and bound to this search.
                SearchStateSyncValidator sv = (SearchStateSyncValidator) getForm().getControl(strFormName);

                if (sv != null)
                {
                    //should not be the 1st time, remove the control
                    sv.setIsRemovable(true);
                    rsSearch.remove(sv);
                }

                sv = (SearchStateSyncValidator) getForm().getControl(strFormName, SearchStateSyncValidator.class);
                sv.setRepositorySearch(rsSearch);

                nResult = super.doAfterBody();
            }
        }

        return (nResult);
    }

    /**
       Clean up the first indices for all named controls.  This will be another
       render pass, so we should start over at a sensible beginning of the
       controls.  Unnamed controls are removed.
     */
    private void restartRender()
    {
        // Every named control's first index goes back to 0, so the next pass numbers controls from
        // the start again. A null or empty name is skipped.
        getControl().visitDepthFirst(new IVisitor()
            {
                public boolean visit(Control cntrlVisit)
                {
                    // only named controls are interactive
                    String strName = cntrlVisit.getName();

                    if ((strName != null) && (strName.length() > 0))
                    {
                        cntrlVisit.getForm().setFirstIndex(strName, 0);
                    }

                    return (true);
                }
            });

        //***** remove all unnamed controls

        // walk tree looking for unnamed controls
        List listUnnamedControls = getUnnamedControls(getControl());
        Iterator itUnnamedControls = listUnnamedControls.iterator();

        // Controls are collected first and removed afterwards, so the tree is not changed while it
        // is being walked.
        while (itUnnamedControls.hasNext())
        {
            // batch removal of unnamed controls
            Control cntrl = (Control) itUnnamedControls.next();
            cntrl.getContainer().remove(cntrl);
        }
    }

    /**
     * Recurses to every depth, listing a parent before its descendants. Only null names count as
     * unnamed here, so empty names are kept.
     */
    private static List getUnnamedControls(Control cntrl)
    {
        List listUnnamed = new ArrayList();

        //***** add in any unnamed controls

        for (Iterator itChildren = cntrl.getContainedControls(); itChildren.hasNext();)
        {
            Control cntrlChild = (Control) itChildren.next();

            if (cntrlChild.getName() == null)
            {
                // child control is unnamed
                listUnnamed.add(cntrlChild);
            }

            // recurse over child to look for unnamed components
            listUnnamed.addAll(getUnnamedControls(cntrlChild));
        }

        return (listUnnamed);
    }

    //~ Inner Classes ====================================================

    // Updates the search state of the RepositorySearch on validation

    public static class SearchStateSyncValidator extends Control implements IValidator
    {
        /**
         * Always valid with no message. It exists only so that form validation calls
         * updateSearchState(true).
         */
        RepositorySearch m_rsSearch;

        void setRepositorySearch(RepositorySearch rsSearch)
        {
            m_rsSearch = rsSearch;
            // Makes the search its container, so the validator sits inside the search's control
            // tree.
            setContainer(m_rsSearch);
        }

        public boolean getIsValid()
        {
            return (true);
        }

        public void validate()
        {
            m_rsSearch.updateSearchState(true);
        }

        public String getErrorMessage()
        {
            return (null);
        }
    }
}
