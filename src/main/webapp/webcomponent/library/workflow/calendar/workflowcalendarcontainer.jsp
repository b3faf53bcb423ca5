<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- workflowcalendarcontainer (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:tabbar name="tabs"/>
<dmfx:containerinclude/>
<p><dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV" onclick="onPrevComponent"/>
<dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT" onclick="onNextComponent"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
