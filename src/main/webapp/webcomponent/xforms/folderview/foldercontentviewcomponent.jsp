<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component foldercontentviewcomponent (com.seldevia.webcomponent.xforms.folderview.FolderContentViewComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:xforms name="xform1"/></p>
<p><dmf:panel name="btnActionsPanel"></dmf:panel></p>
<p><dmf:hidden name="folderPath"/></p>
<p><dmf:hidden name="folderId"/></p>
<p><dmf:datagrid name="__XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME" paged="true">
  <tr><th>this</th><th>args</th><th>null</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="this"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="args"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="folderview_path" onclick="onClickFolderPath"/></p>
<p><dmf:button name="btn_onRefreshFolderContent" label="RefreshFolderContent" onclick="onRefreshFolderContent"/></p>
<p><dmf:button name="btn_onCancelTrigger" label="CancelTrigger" onclick="onCancelTrigger"/></p>
<p><dmf:button name="btn_onClickDocument" label="ClickDocument" onclick="onClickDocument"/></p>
<p><dmf:button name="btn_onUpdateFolderContent" label="UpdateFolderContent" onclick="onUpdateFolderContent"/></p>
<p><dmf:button name="btn_onLaunchMergeDocuments" label="LaunchMergeDocuments" onclick="onLaunchMergeDocuments"/></p>
<p><dmf:button name="btn_onLuanchPageModification" label="LuanchPageModification" onclick="onLuanchPageModification"/></p>
<p><dmf:button name="btn_onSubmitTrigger" label="SubmitTrigger" onclick="onSubmitTrigger"/></p>
<p><dmf:button name="btn_onSaveTrigger" label="SaveTrigger" onclick="onSaveTrigger"/></p>
<p><dmf:button name="btn_onClickButton" label="ClickButton" onclick="onClickButton"/></p>
<p><dmf:button name="btn_onDatagridPageSizeSelect" label="DatagridPageSizeSelect" onclick="onDatagridPageSizeSelect"/></p>
<p><dmf:button name="btn_onDatagridFirstPage" label="DatagridFirstPage" onclick="onDatagridFirstPage"/></p>
<p><dmf:button name="btn_onDatagridLastPage" label="DatagridLastPage" onclick="onDatagridLastPage"/></p>
<p><dmf:button name="btn_onDatagridNextPage" label="DatagridNextPage" onclick="onDatagridNextPage"/></p>
<p><dmf:button name="btn_onDatagridPreviousPage" label="DatagridPreviousPage" onclick="onDatagridPreviousPage"/></p>
<p><dmf:button name="btn_onDatagridGotoPage" label="DatagridGotoPage" onclick="onDatagridGotoPage"/></p>
<p><dmf:button name="btn_onDatagridSortColumn" label="DatagridSortColumn" onclick="onDatagridSortColumn"/></p>
</dmf:form>
</body>
</html>
