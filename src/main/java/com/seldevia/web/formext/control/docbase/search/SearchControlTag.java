/*
 * Base JSP body tag for search controls, tying each control to its repository search and driving
 * how its body is shown. When control properties are applied, the control is linked to the nearest
 * enclosing RepositorySearch, or to itself if it is one, and then gets the optional onchange,
 * runatclient and focus attributes. The start tag always buffers the body; the end tag writes or
 * discards that buffer depending on shouldRender, then registers named controls with the form.
 * renderInternalChildControl runs a child tag's start, body and end calls by hand, inheriting this
 * tag's tab index.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.IControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * This is the generic search control tag class.
 * The class may be used to extend custom search
 * controls from search tags.
 *
 */
public abstract class SearchControlTag extends BodyControlTag
{
    /**
     * Holds on change event handler for the control
     */
    private String m_strOnchange = null;

    /**
     * Determines whether the control would be run at client or at server
     */
    private Boolean m_bRunAtClient = null;

    /**
     * Determines whether the control should receive a focus
     */
    private String m_strFocus = null;
    

    /**
     * Constructor
     */
    public SearchControlTag()
    {
    }

    /**
     * Fails with IllegalStateException when no ancestor RepositorySearch exists and the control is
     * not one itself; the control must implement ISearchControl or the casts below throw
     * ClassCastException.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        // The lookup starts at this tag's parent, so it never finds this tag's own control; the
        // else branch covers that self case.
        RepositorySearch search = (RepositorySearch)SearchControlTag.findAncestorControl(this, RepositorySearch.class);

        // Is the control part of an enclosing repository search
        if (search != null)
        {
            ((ISearchControl)control).setRepositorySearch(search);
        }
        else
        {
            // the control may be the repository search itself
            if (control instanceof RepositorySearch)
            {
                ((ISearchControl)control).setRepositorySearch((RepositorySearch)control);
            }
            else
            {
                throw new IllegalStateException("A search control is used without an enclosing repositorysearch tag");
            }
        }

        if (m_strOnchange != null)
        {
            ((Control)control).setEventHandler("onchange", m_strOnchange, null);
        }

        if (m_bRunAtClient != null)
        {
            ((Control)control).setRunAtClient(m_bRunAtClient.booleanValue());
        }

        // Focus is set only for the value "true" in any letter case; any other value, such as
        // "yes", leaves focus alone.
        if ((m_strFocus != null) && m_strFocus.equalsIgnoreCase("true"))
        {
            ((Control)control).setFocus();
        }
    }


    /**
     * Sets the control on change event handler
     * @param strOnchange   - the event handler name
     */
    public void setOnchange(String strOnchange)
    {
        this.m_strOnchange = strOnchange;
    }

    public void setRunatclient(String strRunAtClient)
    {
        // Boolean.valueOf gives true only for "true" ignoring case; any other string, null
        // included, gives false, so once this setter is called the control is explicitly set to
        // not run at client.
        m_bRunAtClient = Boolean.valueOf(strRunAtClient);
    }

    public void setFocus(String focus)
    {
        m_strFocus = focus;
    }


    /**
     * @see BodyControlTag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        getControl();

        // The superclass result is ignored; buffering is always requested so doEndTag can decide
        // whether the body output is kept or dropped.
        super.doStartTag();
        // evaluate the body into a buffer so that child tags are processed
        return EVAL_BODY_BUFFERED;
    }

    public void doInitBody() throws JspException
    {
        super.doInitBody();
    }

    public int doAfterBody() throws JspException
    {
        return super.doAfterBody();
    }

    /**
     * @see BodyControlTag#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        Control c = getControl();
        try
        {
            // opt for render if -- has body and is visible
            if (shouldRender())
            {
                // When rendering, the buffered body is copied to the enclosing writer; otherwise
                // it is cleared so hidden or uninitialized controls produce no output.
                BodyContent baseBody = getBodyContent();
                if (baseBody != null)
                {
                    baseBody.writeOut(baseBody.getEnclosingWriter());
                }
            }
            else
                if (getBodyContent() != null)
                {
                    getBodyContent().clear();
                }
        }
        catch(IOException e)
        {
            throw new JspException(e);
        }

        // Only controls with a non-empty name are added to the form hierarchy.
        String name = c.getName();
        if (name != null && name.length() > 0)
        {
            // register - add the control to the form component hierarchy if it has a name
            addControlByElement(c);
        }

        return super.doEndTag();
    }

    /**
     * @see BodyControlTag#release()
     */
    public void release()
    {
        super.release();
         // Clears the attribute values so a reused tag instance does not keep onchange,
         // runatclient or focus from its previous use.
         m_strOnchange = null;
        m_bRunAtClient = null;
        m_strFocus = null;
    }

    /**
     * Starts from true; an ancestor RepositorySearch whose containership is not yet initialized
     * turns it false, and for control tags the control and every container must be visible.
     * Example: control visible, parent hidden, grandparent visible gives false, and the loop stops
     * at the parent.
     */
    protected static boolean shouldRender(Tag t)
    {
        boolean fRender = true;
        RepositorySearch ancestorControl = (RepositorySearch)findAncestorControl(t, RepositorySearch.class);
        if (ancestorControl != null)
        {
            fRender = ((RepositorySearch)ancestorControl).isContainershipInitialized();
        }

        if (fRender && (t instanceof IControlTag))
        {
            // the control and all of its containers must be visible
            Control curCtrl = ((IControlTag)t).getControl();
            fRender = curCtrl.isVisible();
            if (fRender)
            {
                Control parent = curCtrl.getContainer();
                while ((parent != null) && fRender)
                {
                    fRender = parent.isVisible();
                    parent = parent.getContainer();
                }
            }
        }
        return fRender;
    }

    protected boolean shouldRender()
    {
        return shouldRender(this);
    }

    /**
     * The class check runs before the try, so a wrong tag class surfaces as
     * IllegalArgumentException, while instantiation or rendering failures are wrapped in
     * WrapperRuntimeException.
     */
    protected void renderInternalChildControl(Control controlChild, Class tagClass)
    {
        if (!ControlTag.class.isAssignableFrom(tagClass) && !BodyControlTag.class.isAssignableFrom(tagClass))
        {
            throw new IllegalArgumentException("invliad control tag class for child control rendering");
        }
        try
        {
            // Needs a public no-argument constructor on the tag class.
            TagSupport tag = (TagSupport)tagClass.newInstance();
            tag.setPageContext(pageContext);
            tag.setParent(this);

            // After the check above the tag is either a ControlTag or a BodyControlTag, so the
            // else cast holds.
            if (tag instanceof ControlTag)
            {
               ((ControlTag)tag).setName(controlChild.getName());
            }
            else
            {
               ((BodyControlTag)tag).setName(controlChild.getName());
            }

            renderInternalChildControl(tag);
        }
        catch (Throwable ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * Runs a child tag's lifecycle by hand: doStartTag, then unless SKIP_BODY an optional pushed
     * body with doInitBody, doAfterBody repeated while it returns EVAL_BODY_AGAIN, then doEndTag.
     */
    protected void renderInternalChildControl(TagSupport tag)
    {
        try
        {
            tag.setPageContext(pageContext);
            tag.setParent(this);

            setParentPropertiesToChildControl(this, tag);
            
            TryCatchFinally tcf = null;
            if (tag instanceof TryCatchFinally)
            {
                tcf = (TryCatchFinally)tag;
            }
            try
            {
                int key = tag.doStartTag();
                if (key != Tag.SKIP_BODY)
                {
                    BodyContent bodyContent = null;

                    try
                    {
                        // A body buffer is pushed only for body tags that did not ask for
                        // EVAL_BODY_INCLUDE.
                        if ((tag instanceof BodyTagSupport) &&
                                (key != BodyTag.EVAL_BODY_INCLUDE))
                        {
                            BodyTagSupport bodyTag = (BodyTagSupport)tag;
                            bodyContent = pageContext.pushBody();
                            bodyTag.setBodyContent(bodyContent);
                            bodyTag.doInitBody();
                        }
                        key = tag.doAfterBody();
                        while (key == BodyTag.EVAL_BODY_AGAIN)
                        {
                            key = tag.doAfterBody();
                        }
                    }
                    finally
                    {
                        // popBody in finally restores the page writer even if doAfterBody throws;
                        // otherwise later page output would go into the child's buffer.
                        if (bodyContent != null)
                        {
                            pageContext.popBody();
                        }
                    }
                }
                // The return value is ignored, so SKIP_PAGE from the child has no effect here.
                tag.doEndTag();
            }
            catch (Throwable ex)
            {
                // TryCatchFinally tags handle the throwable in doCatch and always get doFinally;
                // other tags rethrow, and the outer catch wraps the throwable in
                // WrapperRuntimeException.
                if (tcf != null)
                {
                    tcf.doCatch(ex);
                }
                else
                {
                    throw ex;
                }
            }
            finally
            {
                if (tcf != null)
                {
                    tcf.doFinally();
                }
            }
        }
        catch (Throwable ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    private void setParentPropertiesToChildControl(SearchControlTag parent, TagSupport tag)
    {
        int tabIndex = parent.getTabIndex();
        // Zero means no tab index, so nothing is inherited. Example: parent 5 and child 0 gives
        // child "5"; a child already at 3 keeps 3.
        if (tabIndex == 0) return;

        if (tag instanceof ControlTag)
        {
            ControlTag childControlTag = (ControlTag)tag;
            if (childControlTag.getTabIndex() == 0)
            {
               childControlTag.setTabindex(String.valueOf(tabIndex));
            }
        }
        else
        {
            // A tag that is neither kind fails this cast, which the caller wraps; this happens
            // only when the parent tab index is non-zero.
            BodyControlTag childControlTag = (BodyControlTag)tag;
            if (childControlTag.getTabIndex() == 0)
            {
               childControlTag.setTabindex(String.valueOf(tabIndex));
            }
        }
    }

    /**
     * Walks parent tags upward from self's parent, skipping tags that are not control tags, and
     * returns the first control whose class equals or extends ctrlAncestor; returns null if none
     * is found.
     */
    public static final Control findAncestorControl(Tag self, Class ctrlAncestor)
    {
        Control controlAncestor = null;
        for (Tag t = self; t != null;)
        {
            t = t.getParent();
            if (t != null && t instanceof IControlTag)
            {
                Control ancestor = ((IControlTag)t).getControl();
                if (ctrlAncestor.isAssignableFrom(ancestor.getClass()))
                {
                    controlAncestor = ancestor;
                    break;
                }
            }
        }
        return controlAncestor;
    }
}
