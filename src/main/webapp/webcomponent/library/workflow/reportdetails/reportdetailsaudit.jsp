<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reportdetailsaudit (com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsAudit). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the filter's values are ReportDetailsAudit's SHOW_WORKFLOW_EVENTS (the default), SHOW_WORKFLOW_AND_DOC_EVENTS --%>
<p><dmf:dropdownlist name="filter" onselect="onChangeFilter"><dmf:option value="0" nlsid="MSG_SHOW_WORKFLOW_EVENTS"/><dmf:option value="1" nlsid="MSG_SHOW_WORKFLOW_AND_DOC_EVENTS"/></dmf:dropdownlist></p>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_EVENT_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_PERFORMER_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_DATE_COLUMN_HDR"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="event"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="performer"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:datevalueformatter type="short"><dmf:label datafield="date"/></dmf:datevalueformatter></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="3"></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:button name="onSaveReport" nlsid="MSG_SAVE_REPORT" onclick="onSaveReport"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
