<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacecontentcomponent (com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent), page "emptyForm". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onRemoveOpenItem" label="RemoveOpenItem" onclick="onRemoveOpenItem"/></p>
<p><dmf:button name="btn_onRemoveAllOpenItems" label="RemoveAllOpenItems" onclick="onRemoveAllOpenItems"/></p>
<p><dmf:button name="btn_onOneBoxSearch" label="OneBoxSearch" onclick="onOneBoxSearch"/></p>
<p><dmf:button name="btn_onDisplayNextTask" label="DisplayNextTask" onclick="onDisplayNextTask"/></p>
</dmf:form>
</body>
</html>
