<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacerolelist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceRoleList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="showinherited" nlsid="MSG_SHOWINHERITED"/></p>
<p><dmf:datagrid name="datagrid" paged="true"><dmf:datagridrow><td><dmf:link name="rolelink" onclick="onComponentJump" datafield="object_name"><dmf:argument name="__dmfTargetComponent" value="roleconfigcomponent"/><dmf:argument name="rolename" datafield="object_name"/></dmf:link></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
