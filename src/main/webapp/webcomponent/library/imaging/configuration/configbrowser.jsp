<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component configbrowser (com.seldevia.webcomponent.library.imaging.configuration.treeview.ConfigurationBrowser), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="docbrowser" onclick="onclickTree" onexpand="onexpandTree"/></p>
</dmf:form>
</body>
</html>
