<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- workflowxformscomponent (com.seldevia.webcomponent.library.workflow.workflowxforms.WorkflowXFormsComponent). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:xforms name="xform1"/>
<dmf:button name="onCancelTrigger" nlsid="MSG_CANCEL_TRIGGER" onclick="onCancelTrigger"/>
<dmf:button name="onClickButton" nlsid="MSG_BUTTON" onclick="onClickButton"/>
<dmf:button name="onDatagridFirstPage" nlsid="MSG_DATAGRID_FIRST_PAGE" onclick="onDatagridFirstPage"/>
<dmf:button name="onDatagridGotoPage" nlsid="MSG_DATAGRID_GOTO_PAGE" onclick="onDatagridGotoPage"/>
<dmf:button name="onDatagridLastPage" nlsid="MSG_DATAGRID_LAST_PAGE" onclick="onDatagridLastPage"/>
<dmf:button name="onDatagridNextPage" nlsid="MSG_DATAGRID_NEXT_PAGE" onclick="onDatagridNextPage"/>
<dmf:button name="onDatagridPageSizeSelect" nlsid="MSG_DATAGRID_PAGE_SIZE_SELECT" onclick="onDatagridPageSizeSelect"/>
<dmf:button name="onDatagridPreviousPage" nlsid="MSG_DATAGRID_PREVIOUS_PAGE" onclick="onDatagridPreviousPage"/>
<dmf:button name="onDatagridSortColumn" nlsid="MSG_DATAGRID_SORT_COLUMN" onclick="onDatagridSortColumn"/>
<dmf:button name="onSaveTrigger" nlsid="MSG_SAVE_TRIGGER" onclick="onSaveTrigger"/>
<dmf:button name="onSubmitTrigger" nlsid="MSG_SUBMIT_TRIGGER" onclick="onSubmitTrigger"/>
</dmf:form>
</body>
</html>
