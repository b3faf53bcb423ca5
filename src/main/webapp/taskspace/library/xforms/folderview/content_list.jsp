<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.tools.expression.EXPRESSIONTYPE, com.seldevia.web.form.control.databound.CellList, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.web.formext.control.xforms.xformscontrol.XFormsDateValueFormatter, com.seldevia.webcomponent.xforms.folderview.FolderContentViewComponent, com.seldevia.xforms.engine.chiba.ListViewControl" %>
<%-- The datagrid of a form's folder content list (XFormsFolderContentTag includes it in the page of the folder content
     component): the visible columns of the folder content element, one row per object of the folder; a value opens
     the object (onClickDocument: a folder shows its content, a document opens), a date column shows its date. A row
     chosen (the grid's select event: its object id) is the list's selected object (onSwitchSelectedObjectFromFolderList)
     and shows its data in the data frame of the tab (folderData_<tab> beside this frame, folderContent_<tab>). The rows'
     check boxes are the page's action multi-selection: the tab's action buttons and hot keys (the page's action panel)
     act on the ticked rows; an action for any selection (a configured action "Always") acts on the ticked rows too, and
     on the folder where no row is ticked. --%>
<% FolderContentViewComponent contentForm = (FolderContentViewComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmfx:actionmultiselect name="multiselect"><dmf:argument name="objectId" value="<%= contentForm.getFolderObjectId() %>"/>
<dmf:datagrid name="__XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME" paged="true" rowselection="true">
<tr><th></th><dmf:celllist><dmf:celltemplate><th><dmf:datasortlink name="sortcolumn" datafield="CURRENT"/></th></dmf:celltemplate></dmf:celllist></tr>
<dmf:datagridrow><% int column = 0; %>
<td><dmf:datagridrowevent eventname="select" eventhandler="selectFolderListRow" runatclient="true"><dmfx:actionmultiselectcheckbox name="rowselector"><dmf:argument name="objectId" datafield="dm_sysobject.r_object_id"/><dmf:argument name="type" datafield="dm_sysobject.r_object_type"/></dmfx:actionmultiselectcheckbox><dmf:argument name="objectId" datafield="dm_sysobject.r_object_id"/></dmf:datagridrowevent></td>
<dmf:celllist name="foldercontentcells"><dmf:celltemplate><td><%
   String field = ((CellList)contentForm.getControl("foldercontentcells", CellList.class)).getField(column++);
   ListViewControl.Column contentColumn = contentForm.getFolderContentControl().getColumn(field);
   if (contentColumn != null && contentColumn.getDataType() == EXPRESSIONTYPE.DATE) {
      XFormsDateValueFormatter dateFormatter = (XFormsDateValueFormatter)contentForm.getControl("__datetimeFormatter", XFormsDateValueFormatter.class);
      dateFormatter.setFormat(contentColumn.getFormat());
      out.print(dateFormatter.format(((Datagrid)contentForm.getControl("__XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME", Datagrid.class)).getDataProvider().getDataField(field)));
   } else { %><dmf:link name="objectlink" datafield="CURRENT" onclick="onClickDocument"><dmf:argument name="objectId" datafield="dm_sysobject.r_object_id"/><dmf:argument name="type" datafield="dm_sysobject.r_object_type"/></dmf:link><% } %></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td><dmf:datapaging name="__XFORMS_FOLDERCONTENT_DATAPAGING_CONTROL_NAME"/></td></tr>
</dmf:datagrid>
</dmfx:actionmultiselect>
<script type="text/javascript">
var postFolderActionEvent = postGenericActionEvent;
postGenericActionEvent = function(strActionId, callbackFunc, strUseModalPopup, strPopupWindowSize, strRefreshParentWindow)
{
    var post = getMultiselectSelection().indexOf("1") >= 0 ? postMultiselectActionEvent : postFolderActionEvent;
    post(strActionId, callbackFunc, strUseModalPopup, strPopupWindowSize, strRefreshParentWindow);
};
function selectFolderListRow(objectId)
{
    onSwitchSelectedObjectFromFolderList(objectId);
    var tab = window.name.substring(window.name.indexOf("_") + 1);
    var data = parent.frames["folderData_" + tab];
    if (data != null)
        data.location.href = getContextPath() + "/component/foldermetadatacomponent?__dmfRefreshFrame=true&objectId=" + encodeURIComponent(objectId) + "&__dmfFrameId=folderData_" + tab;
}
</script>
