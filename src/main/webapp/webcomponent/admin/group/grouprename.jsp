<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component grouprename (com.seldevia.webcomponent.admin.group.GroupRename), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="groupname"/></p>
<p><dmf:text name="grouprenametextbox"/></p>
<p><dmf:radio name="renamenow" group="renamenow"/></p>
<p><dmf:radio name="checkedoutobjectsunlock" group="checkedoutobjectsunlock"/></p>
<p><dmf:radio name="onlyreport" group="onlyreport"/></p>
</dmf:form>
</body>
</html>
