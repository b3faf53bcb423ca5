<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspacerolelist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceRoleList), page "start": the checked rows
     are removed from the application (tsremoveitem: the list's onremoveitem handler, by the roles' ids). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="showinherited" nlsid="MSG_SHOWINHERITED"/></p>
<dmfx:actionmultiselect name="multiselect">
<p><dmf:datagrid name="datagrid" paged="true"><dmf:datagridrow><td><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionmultiselectcheckbox></td><td><dmf:link name="rolelink" onclick="onComponentJump" datafield="object_name"><dmf:argument name="__dmfTargetComponent" value="roleconfigcomponent"/><dmf:argument name="rolename" datafield="object_name"/></dmf:link></td></dmf:datagridrow><tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmfx:actionbutton name="remove" action="tsremoveitem" dynamic="multiselect" nlsid="MSG_REMOVE_ITEM"/></p>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
