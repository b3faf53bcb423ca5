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
  <tr><th></th><th></th><th></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="this"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="args"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="folderview_path" onclick="onClickFolderPath"/></p>
<p><dmf:button name="btn_onRefreshFolderContent" nlsid="MSG_REFRESH_FOLDER_CONTENT" onclick="onRefreshFolderContent"/></p>
<p><dmf:button name="btn_onCancelTrigger" nlsid="MSG_CANCEL_TRIGGER" onclick="onCancelTrigger"/></p>
<p><dmf:button name="btn_onClickDocument" nlsid="MSG_CLICK_DOCUMENT" onclick="onClickDocument"/></p>
<p><dmf:button name="btn_onUpdateFolderContent" nlsid="MSG_UPDATE_FOLDER_CONTENT" onclick="onUpdateFolderContent"/></p>
<p><dmf:button name="btn_onLaunchMergeDocuments" nlsid="MSG_LAUNCH_MERGE_DOCUMENTS" onclick="onLaunchMergeDocuments"/></p>
<p><dmf:button name="btn_onLuanchPageModification" nlsid="MSG_LUANCH_PAGE_MODIFICATION" onclick="onLuanchPageModification"/></p>
<p><dmf:button name="btn_onSubmitTrigger" nlsid="MSG_SUBMIT_TRIGGER" onclick="onSubmitTrigger"/></p>
<p><dmf:button name="btn_onSaveTrigger" nlsid="MSG_SAVE_TRIGGER" onclick="onSaveTrigger"/></p>
<p><dmf:button name="btn_onClickButton" nlsid="MSG_CLICK_BUTTON" onclick="onClickButton"/></p>
<p><dmf:button name="btn_onDatagridPageSizeSelect" nlsid="MSG_DATAGRID_PAGE_SIZE_SELECT" onclick="onDatagridPageSizeSelect"/></p>
<p><dmf:button name="btn_onDatagridFirstPage" nlsid="MSG_DATAGRID_FIRST_PAGE" onclick="onDatagridFirstPage"/></p>
<p><dmf:button name="btn_onDatagridLastPage" nlsid="MSG_DATAGRID_LAST_PAGE" onclick="onDatagridLastPage"/></p>
<p><dmf:button name="btn_onDatagridNextPage" nlsid="MSG_DATAGRID_NEXT_PAGE" onclick="onDatagridNextPage"/></p>
<p><dmf:button name="btn_onDatagridPreviousPage" nlsid="MSG_DATAGRID_PREVIOUS_PAGE" onclick="onDatagridPreviousPage"/></p>
<p><dmf:button name="btn_onDatagridGotoPage" nlsid="MSG_DATAGRID_GOTO_PAGE" onclick="onDatagridGotoPage"/></p>
<p><dmf:button name="btn_onDatagridSortColumn" nlsid="MSG_DATAGRID_SORT_COLUMN" onclick="onDatagridSortColumn"/></p>
</dmf:form>
</body>
</html>
