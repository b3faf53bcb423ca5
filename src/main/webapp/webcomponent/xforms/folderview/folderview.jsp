<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component folderview (com.seldevia.webcomponent.xforms.folderview.FolderView), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
</dmf:form>
</body>
</html>
