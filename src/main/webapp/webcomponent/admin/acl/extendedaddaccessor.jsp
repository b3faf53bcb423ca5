<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component extendedaddaccessor (com.seldevia.webcomponent.admin.acl.ExtendedAddAccessor), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="basicpermissionlabel"/></p>
<p><dmf:label name="extendedpermissionlabel"/></p>
<p><dmf:label name="accessor_name"/></p>
<p><dmf:dropdownlist name="basicpermission" onselect="onBasicPermissionChanged"><dmf:option value="None" nlsid="MSG_NONE"/><dmf:option value="Browse" nlsid="MSG_BROWSE"/><dmf:option value="Read" nlsid="MSG_READ"/><dmf:option value="Relate" nlsid="MSG_RELATE"/><dmf:option value="Version" nlsid="MSG_VERSION"/><dmf:option value="Write" nlsid="MSG_WRITE"/><dmf:option value="Delete" nlsid="MSG_DELETE"/></dmf:dropdownlist></p>
<p><dmf:panel name="extendeddeletepanel"></dmf:panel></p>
<p><dmf:panel name="extendedfolderlinkspanel"></dmf:panel></p>
<table>
<dmf:row name="execute_proc_Row"><td><dmf:checkbox name="execute_proc" nlsid="MSG_EXECUTE_PROC" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="change_location_Row"><td><dmf:checkbox name="change_location" nlsid="MSG_CHANGE_LOCATION" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="change_state_Row"><td><dmf:checkbox name="change_state" nlsid="MSG_CHANGE_STATE" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="change_permit_Row"><td><dmf:checkbox name="change_permit" nlsid="MSG_CHANGE_PERMIT" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="change_owner_Row"><td><dmf:checkbox name="change_owner" nlsid="MSG_CHANGE_OWNER" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="delete_object_Row"><td><dmf:checkbox name="delete_object" nlsid="MSG_DELETE_OBJECT" onclick="onExtendedPermissionSelected"/></td></dmf:row>
<dmf:row name="change_folder_links_Row"><td><dmf:checkbox name="change_folder_links" nlsid="MSG_CHANGE_FOLDER_LINKS" onclick="onExtendedPermissionSelected"/></td></dmf:row>
</table>
</dmf:form>
</body>
</html>
