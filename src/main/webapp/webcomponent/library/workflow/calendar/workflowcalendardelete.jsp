<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendardelete (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarDelete). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_OBJECT"/></p>
<dmf:datagrid name="_DATAGRID_CONTROL">
<dmf:datagridrow><td><dmf:label datafield="no_delete_resaons"/></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
