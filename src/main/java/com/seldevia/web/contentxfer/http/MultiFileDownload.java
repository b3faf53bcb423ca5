/*
 * Keeps a set of content ids and shows them in the "filelist" datagrid, built from the transport
 * manager's outgoing result set for this web context. Ids come from "contentId" arguments at init
 * and from the request's "contentId" parameters on each render. Requesting a download hands one id
 * to the transport manager, flags a data refresh and drops the id from the set, so the rebuilt
 * grid lists only the remaining files.
 */
package com.seldevia.web.contentxfer.http;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * File download window component
 */
public class MultiFileDownload extends Component
{
  /**
   * Set of content object ids for download
   */
  private Set m_contentIds = new HashSet();

  /**
   * Inits the component with the content ids passed as arguments
   */
  public void onInit(ArgumentList list)
  {
    super.onInit(list);

    String[] objectIds = list.getValues("contentId");
    // A missing or empty argument leaves the set and grid untouched; repeated ids collapse because
    // the set is a HashSet.
    if (objectIds != null && objectIds.length > 0)
    {
      m_contentIds.addAll(Arrays.asList(objectIds));
      refreshTable();
    }

  }

  /**
   * Requests a download of a specific content
   */
  public void onRequestDownload(Control object, ArgumentList list)
  {
    String contentId = list.get("contentId");
    if (contentId != null)
    {
      HttpTransportManager.getManager().setClientDownloadEvent(Collections.singletonList(contentId),
        this, ((HttpServletRequest) getPageContext().getRequest())
          .getContextPath());
      setRefreshDataRequired(true, true);
      // The refresh flagged just above rebuilds the grid through onRefreshData, which then reads
      // the set without this id.
      m_contentIds.remove(contentId);
    }
  }

  public void onRender()
  {
    super.onRender();

    // Ids posted on the current request are merged on every render, in addition to those passed at
    // init.
    String[] objectIds = getPageContext().getRequest().getParameterValues("contentId");
    if (objectIds != null && objectIds.length > 0)
    {
      m_contentIds.addAll(Arrays.asList(objectIds));
      refreshTable();
    }

  }

  public void onRefreshData()
  {
    super.onRefreshData();
    refreshTable();
  }

  /**
   * Refresh the file for download datagrid
   */
  private void refreshTable()
  {

    ScrollableResultSet rs = HttpTransportManager.getManager().getOutgoingResultSet(
      m_contentIds,
      ((HttpServletRequest) getPageContext().getRequest()).getContextPath());
    Datagrid filelist = (Datagrid) getControl("filelist", Datagrid.class);
    // Rows are sorted by content_name before binding, so the grid lists files by name.
    rs.sort("content_name", 0, 1);
    filelist.getDataProvider().setScrollableResultSet(rs);
  }
}
