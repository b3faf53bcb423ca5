<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformsprocessparameterscomponent (com.seldevia.webcomponent.xforms.processconsole.XFormsProcessParametersComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:xforms name="xform1"/></p>
<p><dmf:datagrid name="__CONTROL_GRID_MOD" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onCancelTrigger" nlsid="MSG_CANCEL_TRIGGER" onclick="onCancelTrigger"/></p>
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
