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
<table>
<tr><td><dmf:label nlsid="MSG_GROUP"/></td><td><dmf:label name="groupname"/></td></tr>
<tr><td><dmf:label nlsid="MSG_NEW_NAME"/></td><td><dmf:text name="grouprenametextbox"/>
  <dmf:requiredfieldvalidator name="grouprenamevalidator" controltovalidate="grouprenametextbox" nlsid="MSG_NEW_NAME_REQUIRED"/></td></tr>
<tr><td></td><td><dmf:radio name="renamenow" group="when" value="true" nlsid="MSG_RENAME_NOW"/> <dmf:radio name="renameasscheduled" group="when" nlsid="MSG_RENAME_AS_SCHEDULED"/></td></tr>
<tr><td></td><td><dmf:radio name="checkedoutobjectsunlock" group="checkedout" value="true" nlsid="MSG_UNLOCK"/> <dmf:radio name="checkedoutobjectsignore" group="checkedout" nlsid="MSG_IGNORE"/></td></tr>
<tr><td></td><td><dmf:radio name="savechanges" group="report" value="true" nlsid="MSG_SAVE_AND_REPORT"/> <dmf:radio name="onlyreport" group="report" nlsid="MSG_ONLY_REPORT"/></td></tr>
</table>
</dmf:form>
</body>
</html>
