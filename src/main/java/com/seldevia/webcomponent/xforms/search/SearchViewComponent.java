/*
 * Shows a search form and hands its result list on to reporting. On init it fills the form control
 * with an instance document: the values stored with a saved search when "savedsearchObjectId" is
 * set, otherwise the chosen template's defaults. getFormInstance relies on getFormTemplateId for
 * the template, which for a saved search is read from that object's attribute. For reporting, it
 * finds the first list-view control by a depth-first walk and the datagrid named after it. It
 * reports that list's visible columns and the grid's rows, and until the grid exists it reports no
 * data and an empty row iterator.
 */
package com.seldevia.webcomponent.xforms.search;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListViewControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListViewControlTag;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The view of the search tab: a search form (a search template, or a saved search with its
 * stored values) and the list of its results, which it hands on for reporting.
 */
public class SearchViewComponent extends XFormsComponent implements ITableDataProvider
{
    /** attribute of a saved search holding the id of its search template */
    private static final String SAVED_SEARCH_TEMPLATE_ID = "searchtemplate_id";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // The instance set here may be null, since getFormInstance returns null when no template
        // id can be found.
        XForms xforms = (XForms)getControl(XFORM, XForms.class);
        xforms.setObjectId(null);
        xforms.setInstance(getFormInstance(args));
    }

    /**
     * The template of the search: that of the saved search when one is shown, otherwise the one
     * chosen ("searchtemplateId").
     */
    protected IDfId getFormTemplateId(ArgumentList args)
    {
        String savedSearchId = args.get("savedsearchObjectId");
        try
        {
            // A saved search wins over "searchtemplateId", and an empty id string counts as
            // absent.
            if (savedSearchId != null && savedSearchId.length() > 0)
            {
                IDfSysObject savedSearch = (IDfSysObject)getDfSession().getObject(new DfId(savedSearchId));
                return new DfId(savedSearch.getString(SAVED_SEARCH_TEMPLATE_ID));
            }
        }
        catch (Exception e)
        {
            // Repository failures while reading the saved search come out unchecked, wrapping the
            // original exception.
            throw new WrapperRuntimeException(e);
        }
        String templateId = args.get("searchtemplateId");
        // With neither argument set, or both empty, the result is null rather than an invalid id.
        return (templateId != null && templateId.length() > 0) ? new DfId(templateId) : null;
    }

    /**
     * The values of the search form: those stored with the saved search, or the defaults of the
     * template.
     */
    protected Document getFormInstance(ArgumentList args)
    {
        InputStream in = null;
        try
        {
            String docbase = getDfSession().getDocbaseName();
            IDfId templateId = getFormTemplateId(args);
            // Returning null here skips the services entirely, so onInit sets a null instance
            // instead of failing.
            if (templateId == null)
                return null;
            String savedSearchId = args.get("savedsearchObjectId");
            // This is the same test as in getFormTemplateId, so the instance content and the
            // template always come from the same saved search or template choice.
            if (savedSearchId != null && savedSearchId.length() > 0)
            {
                IFormService formService = (IFormService)DfClient.getLocalClient().newService(
                    IFormService.class.getName(), getDfSession().getSessionManager());
                in = formService.getInstanceContent(new DfId(savedSearchId), templateId, false, docbase);
            }
            else
            {
                IWebFormTemplateService templateService = (IWebFormTemplateService)DfClient.getLocalClient().newService(
                    IWebFormTemplateService.class.getName(), getDfSession().getSessionManager());
                in = templateService.getDefaultInstanceContentFromTemplate(templateId, docbase);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness the parser would not record namespace URIs on the
            // instance's elements.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            // Errors on close are swallowed, so they cannot replace the parsed document or the
            // exception already being thrown.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Results can be reported once the result list is shown.
     */
    public boolean isDataAvailable()
    {
        // This is false until the list-view control and its companion grid are both present.
        return getResultDatagrid() != null;
    }

    /**
     * The visible columns of the result list.
     */
    public MetaData getMetaData()
    {
        List columns = new ArrayList();
        XFormsListViewControl resultList = getResultList();
        if (resultList != null)
        {
            for (ListViewControl.Column column : resultList.getColumnsDefinitions())
            {
                // Hidden columns are left out, and every reported column is typed as STRING
                // whatever its data.
                if (column.isVisible())
                {
                    columns.add(new ColumnInfo(column.getName(), ColumnInfo.TYPE.STRING, column.getLabel()));
                }
            }
        }
        return new MetaData(columns);
    }

    /**
     * The rows of the result list, with the given columns.
     */
    public Iterator<Row> rowIterator(List<String> columnNames)
    {
        Datagrid datagrid = getResultDatagrid();
        if (datagrid == null)
        {
            // A fresh empty iterator lets callers loop without a null check.
            return Collections.<Row>emptyList().iterator();
        }
        // columnNames selects which of the grid's columns each row carries.
        return TableDataProviderUtil.getRows(datagrid.getDataProvider(), columnNames);
    }

    private Datagrid getResultDatagrid()
    {
        XFormsListViewControl resultList = getResultList();
        if (resultList == null)
            return null;
        // The grid's name is built from the list's name: for a list named "results" it is
        // "results_" followed by CONTROL_GRID. A control of another type under that name would
        // fail this cast.
        return (Datagrid)getControl(resultList.getName() + "_" + XFormsListViewControlTag.CONTROL_GRID);
    }

    /**
     * The first result list control of the form.
     */
    private XFormsListViewControl getResultList()
    {
        return findResultList(this);
    }

    private static XFormsListViewControl findResultList(Control control)
    {
        for (Iterator it = control.getContainedControls(); it.hasNext();)
        {
            Control child = (Control)it.next();
            // The walk is depth-first in pre-order, so a match inside an earlier child is returned
            // before any later sibling is looked at.
            if (child instanceof XFormsListViewControl)
                return (XFormsListViewControl)child;
            XFormsListViewControl found = findResultList(child);
            if (found != null)
                return found;
        }
        return null;
    }
}
