<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- taskhistory (com.seldevia.webcomponent.library.workflow.taskhistory.TaskHistory). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__AUDIT_HISTORY_GRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_EVENT"/></th><th><dmf:label nlsid="MSG_TASK"/></th><th><dmf:label nlsid="MSG_PERFORMER"/></th><th><dmf:label nlsid="MSG_DATE"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="eventName"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="targetName"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="performerName"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:datevalueformatter type="short"><dmf:label datafield="date"/></dmf:datevalueformatter></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="4"></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
