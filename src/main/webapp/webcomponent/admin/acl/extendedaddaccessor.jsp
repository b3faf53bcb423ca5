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
<p><dmf:dropdownlist name="basicpermission" onselect="onBasicPermissionChanged"/></p>
<p><dmf:panel name="extendeddeletepanel"></dmf:panel></p>
<p><dmf:panel name="extendedfolderlinkspanel"></dmf:panel></p>
<p><dmf:checkbox name="execute_proc"/></p>
<p><dmf:checkbox name="change_location"/></p>
<p><dmf:checkbox name="change_state"/></p>
<p><dmf:checkbox name="change_permit"/></p>
<p><dmf:checkbox name="change_owner"/></p>
<p><dmf:checkbox name="delete_object"/></p>
<p><dmf:checkbox name="change_folder_links"/></p>
</dmf:form>
</body>
</html>
