/*
 * Drives a search-form drop-down that offers values for one search attribute. Subclasses supply
 * the options through populateValueDropDownList. Every refresh clears the control, repopulates it
 * and then re-applies the current value. Each value that is set is written to three places: the
 * drop-down control, the search attribute's first input value and the tag's own value. A static
 * daemon thread empties every registered cache map once an hour.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public abstract class SearchVADropDownListTag extends SearchDropDownListTag implements ISearchAttributeValueTag
{
    /**
     * Must be set through setSearchAttribute before createValueControl, setControlProperties or
     * setSearchValue run, because they dereference it without a null check.
     */
    private SearchAttribute m_searchAttribute;
    /**
     * Set by setControlProperties or created lazily by createValueControl, and cleared in release.
     * While it is null, values are read from and written to the tag only.
     */
    private SearchDropDownList m_ddValueControl;
    private static final String ON_CHANGED_VALUE_HANDLER = "onSelectOption";
    
    
    private static final String PREPROCESS_EVENT = "preprocessEvent";
    /**
     * Holds the maps registered through addCacheMap. The purger thread empties these maps but
     * keeps them in the list.
     */
    private static List m_lstCachedHashMap = new ArrayList(10);
    private static final boolean DEBUG = com.seldevia.web.formext.Trace.SEARCH;

    /**
     * Runs once per class load and starts one purger thread. Because the thread is a daemon, it
     * does not keep the JVM alive. An interrupt only ends the current sleep early, so that round's
     * clear happens sooner.
     */
    static 
    {
        Thread threadpurgerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (true)
                    {
                        // sleep for an hour
                        try 
                            {
                                // 3600000 ms is 60 × 60 × 1000, one hour between purges.
                                Thread.sleep(3600000);
                            }
                        catch (InterruptedException e)
                            {
                            }
                        // The list is locked while it is iterated, and each map is locked while it
                        // is cleared. Code that synchronizes on a map therefore never sees it half
                        // cleared.
                        synchronized(m_lstCachedHashMap)
                            {
                                Iterator itr = m_lstCachedHashMap.iterator();
                                while (itr.hasNext())
                                    {
                                        HashMap cachedHashMap = (HashMap) itr.next();
                                        synchronized(cachedHashMap)
                                            {
                                                //removes all cached Docbase Attributes
                                                cachedHashMap.clear();
                                            }
                                    }
                            }
                    }
                }
                
            });
        // daemon thread
        threadpurgerThread.setDaemon(true);
        threadpurgerThread.start();
    }

    
    /**
     * Called with the options already cleared and the control mutable. The implementation only
     * needs to add options.
     */
    abstract protected void populateValueDropDownList(SearchDropDownList list);

    /**
     * Looks up the control on the search attribute's form by this tag's name. Sizing and
     * population happen only the first time, while the control is uninitialized.
     */
    private void createValueControl()
    {
        if (m_ddValueControl == null)
            m_ddValueControl = (SearchDropDownList) m_searchAttribute.getForm()
                                        .getControl(getName(), getControlClass());
        if (!m_ddValueControl.isInitialized())
        {
            m_ddValueControl.setHeight(m_searchAttribute.getHeight());
            m_ddValueControl.setWidth(m_searchAttribute.getWidth());
            refreshValueDropDownList();
        }
    }

    private void refreshValueDropDownList()
    {
        m_ddValueControl.setMutable(true);
        m_ddValueControl.clearOptions();
        m_ddValueControl.setMutable(true);
        populateValueDropDownList(m_ddValueControl);
        // Reads the current value back and sets it again, so ensureValidValue checks it against
        // the freshly loaded options. The attribute's first input then matches what the list can
        // show.
        setSearchValue(getSearchValue());
    }

    /**
     * The attribute's width is copied to the tag before super runs, so super applies it to the
     * control. If the control has no onselect handler, selection is routed to the client-side
     * preprocessEvent script, with the control's element name passed as the control and handler
     * arguments.
     */
    protected void setControlProperties(Control control)
    {
        if (m_searchAttribute.getWidth() != null)
            setWidth(m_searchAttribute.getWidth());
        super.setControlProperties(control);
        String szEventHandler = control.getEventHandlerMethod("onselect");
        if (szEventHandler == null || szEventHandler.length() == 0)
        {
            control.setRunAtClient(true);
            control.setEventHandler("onselect", PREPROCESS_EVENT, null);
            this.addEventArg("controlName", control.getElementName());
            this.addEventArg("handlerName", control.getElementName());
        }
        m_ddValueControl = (SearchDropDownList) control;
        refreshValueDropDownList();
    }

    protected void renderStart(JspWriter out)
    throws IOException
    {
        Control dropdownControl = getControl();
        if (DEBUG)
            printTraceMessage("Rendering Search VA DD control " + dropdownControl.getName());
        // Repopulates on every render so the options reflect the current state before any markup
        // is written.
        refreshValueDropDownList();
        renderPreprocessEventJavascript(out);
        super.renderStart(out);
    }

    /**
     * After the closing markup, emits script that wires the value-assistance dependencies to this
     * control's element. It also records the attribute and element name in DocbaseAttributeCache.
     */
    protected void renderEnd(JspWriter out)
    throws IOException, JspTagException
    {
        super.renderEnd(out);
        SearchAttribute tagAttribute = getSearchAttribute();
        Control dropdownControl = m_ddValueControl;
        IDfProperties valueAssistanceProp = getVaDependenciesProperties();

        SearchAttributeScriptUtility.renderSetEvents(out, 
            dropdownControl.getElementName(), 
            tagAttribute.getAttribute(), 
            valueAssistanceProp);
            
        DocbaseAttributeCache.updateAttributeAndDependentList(tagAttribute.getAttribute(), m_ddValueControl.getElementName(),valueAssistanceProp);            
    }
    
    /**
     * Asks the type assistant for the search's object type which properties this attribute's value
     * assistance depends on. It returns null when there is no assistant or when the lookup throws
     * DfException. That failure is traced even when DEBUG is off.
     */
    public IDfProperties getVaDependenciesProperties()
    {
        RepositorySearch repoSearch = getSearchAttribute().getRepositorySearch();
        IDfSearchMetadataManager smdm = repoSearch.getSearchMetadataMgr();
        String sAttributeName = getSearchAttribute().getAttribute();
        if (DEBUG)
            printTraceMessage("Inside SearchVADropDownListTag::getVaDependenciesProperties() for " + sAttributeName);
        IDfProperties valueAssistanceProp = null;
        try
        {
            IDfSearchTypeAssistant typeAssistant = smdm.getTypeAssistant(repoSearch.getObjectType());
            if (typeAssistant != null)
            {
                valueAssistanceProp = typeAssistant.getType().getTypeValidator(null, null)
                        .getValueAssistanceDependencies(sAttributeName);
            }
        }
        catch (DfException e)
        {
            printTraceMessage("Failed to load VA Dependencies for " + sAttributeName);
        }
        if (DEBUG && valueAssistanceProp != null)
        {
            try
            {
                IDfList propertyNames = valueAssistanceProp.getProperties();
                for (int i = 0; i < valueAssistanceProp.getCount(); i++)
                {
                    printTraceMessage("\t" + propertyNames.getString(i));
                }
            }
            catch (DfException e)
            {
                printTraceMessage("Error displaying VA Dependencies for " + sAttributeName);
                throw new WrapperRuntimeException(e);
            }
        }
        return valueAssistanceProp;
    }

    private void printTraceMessage(String message)
    {
        com.seldevia.web.formext.Trace.println(this, message);
    }

    
    /**
     * The literals passed here have the same values as PREPROCESS_EVENT and
     * ON_CHANGED_VALUE_HANDLER, which setControlProperties and the option handler rely on.
     */
    private void renderPreprocessEventJavascript(JspWriter out)
    {
        SearchAttributeScriptUtility.renderPreprocessEventJavascript(out, getForm().getTopForm()
                                      .getElementName(), "preprocessEvent", "onSelectOption");

    }
    

    public void release()
    {
        super.release();
        m_ddValueControl = null;
    }

    /**
     * A null input stays null. Otherwise the value's string form is used. When a control exists,
     * ensureValidValue may replace a value that is not among the options, and the replacement is
     * what gets stored.
     */
    public void setSearchValue(Object searchValue)
    {
        String value = null;
        if (searchValue != null)
            value = searchValue.toString();
        if (m_ddValueControl != null)
        {
            m_ddValueControl.setValue(value);
            value = m_ddValueControl.ensureValidValue();
        }
        m_searchAttribute.setFirstInputValue(value);
        setValue(value);
    }

    public Object getSearchValue()
    {
        String value;
        if (m_ddValueControl != null)
            value = m_ddValueControl.getValue();
        else
            value = getValue();
        return value;
    }

    /**
     * A null value is never allowed. An editable control accepts any non-null value. Otherwise,
     * for example, "draft" is allowed only if the list has an option "draft". The control is built
     * first so the list is populated before the check.
     */
    public boolean isSearchValueAllowed(Object value)
    {
        boolean bAllowed = false;
        if (value != null)
        {
            createValueControl();
            if (m_ddValueControl.isEditable())
                return true;
            bAllowed = m_ddValueControl.containsOption(value.toString());
        }
        return bAllowed;
    }

    public void setSearchAttribute(SearchAttribute searchAttribute)
    {
        m_searchAttribute = searchAttribute;
    }

    public SearchAttribute getSearchAttribute()
    {
        return m_searchAttribute;
    }

    /**
     * Without a page context or form, as when called outside JSP rendering, the control is taken
     * from the search attribute's form instead of the tag's.
     */
    public Control getControl()
    {
        Control ctrl;
        if (pageContext == null || getForm() == null)
        {
            createValueControl();
            ctrl = (Control) m_ddValueControl;
        }
        else
            ctrl = super.getControl();
        return ctrl;
    }
    
    /**
     * Registers a map so the hourly purger empties it.
     */
    protected static synchronized void addCacheMap(HashMap cachedhashMap)
    {
        m_lstCachedHashMap.add(cachedhashMap);
    }
    
}
