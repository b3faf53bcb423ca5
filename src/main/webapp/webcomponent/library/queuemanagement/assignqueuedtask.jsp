<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- assignqueuedtask (com.seldevia.webcomponent.library.queuemanagement.AssignQueuedTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:checkbox name="__CONTROL_PROMPT_PREFERENCE"/>
<dmf:datagrid name="__DATAGRID_CONTROL">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
