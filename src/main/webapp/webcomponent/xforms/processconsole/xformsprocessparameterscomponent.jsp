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
  <tr><th>object_name</th><th>r_object_id</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onCancelTrigger" label="Cancel Trigger" onclick="onCancelTrigger"/></p>
<p><dmf:button name="btn_onSubmitTrigger" label="Submit Trigger" onclick="onSubmitTrigger"/></p>
<p><dmf:button name="btn_onSaveTrigger" label="Save Trigger" onclick="onSaveTrigger"/></p>
<p><dmf:button name="btn_onClickButton" label="Click Button" onclick="onClickButton"/></p>
<p><dmf:button name="btn_onDatagridPageSizeSelect" label="Datagrid Page Size Select" onclick="onDatagridPageSizeSelect"/></p>
<p><dmf:button name="btn_onDatagridFirstPage" label="Datagrid First Page" onclick="onDatagridFirstPage"/></p>
<p><dmf:button name="btn_onDatagridLastPage" label="Datagrid Last Page" onclick="onDatagridLastPage"/></p>
<p><dmf:button name="btn_onDatagridNextPage" label="Datagrid Next Page" onclick="onDatagridNextPage"/></p>
<p><dmf:button name="btn_onDatagridPreviousPage" label="Datagrid Previous Page" onclick="onDatagridPreviousPage"/></p>
<p><dmf:button name="btn_onDatagridGotoPage" label="Datagrid Goto Page" onclick="onDatagridGotoPage"/></p>
<p><dmf:button name="btn_onDatagridSortColumn" label="Datagrid Sort Column" onclick="onDatagridSortColumn"/></p>
</dmf:form>
</body>
</html>
