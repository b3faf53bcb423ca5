<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component queueadmintree (com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminTree), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="__TREE_CONTROL" showroot="false" onclick="onclickTree" onexpand="onexpandTree"/></p>
</dmf:form>
</body>
</html>
