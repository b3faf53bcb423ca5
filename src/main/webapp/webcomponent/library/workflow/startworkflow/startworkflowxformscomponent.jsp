<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- startworkflowxformscomponent (com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowXFormsComponent). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:xforms name="xform1"/>
<dmf:button nlsid="MSG_CANCEL_TRIGGER" onclick="onCancelTrigger"/>
<dmf:button nlsid="MSG_BUTTON" onclick="onClickButton"/>
<dmf:button nlsid="MSG_CANCEL" onclick="onClickCancel"/>
<dmf:button nlsid="MSG_SUBMIT" onclick="onClickSubmit"/>
<dmf:button nlsid="MSG_DATAGRID_FIRST_PAGE" onclick="onDatagridFirstPage"/>
<dmf:button nlsid="MSG_DATAGRID_GOTO_PAGE" onclick="onDatagridGotoPage"/>
<dmf:button nlsid="MSG_DATAGRID_LAST_PAGE" onclick="onDatagridLastPage"/>
<dmf:button nlsid="MSG_DATAGRID_NEXT_PAGE" onclick="onDatagridNextPage"/>
<dmf:button nlsid="MSG_DATAGRID_PAGE_SIZE_SELECT" onclick="onDatagridPageSizeSelect"/>
<dmf:button nlsid="MSG_DATAGRID_PREVIOUS_PAGE" onclick="onDatagridPreviousPage"/>
<dmf:button nlsid="MSG_DATAGRID_SORT_COLUMN" onclick="onDatagridSortColumn"/>
<dmf:button nlsid="MSG_SAVE_TRIGGER" onclick="onSaveTrigger"/>
<dmf:button nlsid="MSG_SUBMIT_TRIGGER" onclick="onSubmitTrigger"/>
</dmf:form>
</body>
</html>
