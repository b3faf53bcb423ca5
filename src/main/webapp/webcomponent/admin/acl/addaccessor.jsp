<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addaccessor (com.seldevia.webcomponent.admin.acl.AddAccessor), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="accessor_name"/></p>
<p><dmf:checkbox name="execute_proc" nlsid="MSG_EXECUTE_PROC"/></p>
<p><dmf:checkbox name="change_location" nlsid="MSG_CHANGE_LOCATION"/></p>
<p><dmf:checkbox name="change_state" nlsid="MSG_CHANGE_STATE"/></p>
<p><dmf:checkbox name="change_permit" nlsid="MSG_CHANGE_PERMIT"/></p>
<p><dmf:checkbox name="change_owner" nlsid="MSG_CHANGE_OWNER"/></p>
<p><dmf:radio name="none" group="permit" nlsid="MSG_NONE"/></p>
<p><dmf:radio name="browse" group="permit" nlsid="MSG_BROWSE"/></p>
<p><dmf:radio name="read" group="permit" nlsid="MSG_READ"/></p>
<p><dmf:radio name="relate" group="permit" nlsid="MSG_RELATE"/></p>
<p><dmf:radio name="version" group="permit" nlsid="MSG_VERSION"/></p>
<p><dmf:radio name="write" group="permit" nlsid="MSG_WRITE"/></p>
<p><dmf:radio name="delete" group="permit" nlsid="MSG_DELETE"/></p>
</dmf:form>
</body>
</html>
