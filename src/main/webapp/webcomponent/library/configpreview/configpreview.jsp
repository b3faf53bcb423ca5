<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component configpreview (com.seldevia.webcomponent.library.configpreview.ConfigPreview), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="context"/></p>
<p><dmf:text name="element_path"/></p>
<p><dmf:label name="element_path_label"/></p>
<p><dmf:label name="elements"/></p>
<p><dmf:hidden name="hashcode"/></p>
<p><dmf:panel name="modification_header"></dmf:panel></p>
<p><dmf:label name="modifications"/></p>
<p><dmf:checkbox name="refresh_config"/></p>
<p><dmf:hidden name="traverse"/></p>
<p><dmf:button name="refresh" nlsid="MSG_REFRESH" onclick="onRefresh"/></p>
</dmf:form>
</body>
</html>
