<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- permissions (com.seldevia.webcomponent.library.permissions.Permissions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="accessorsgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:link name="changeacl" nlsid="MSG_CHANGEACL"/>
<dmf:label name="description"/>
<dmf:label name="governancelabel"/>
<dmf:label name="owner"/>
<dmf:label name="permissionset"/>
<dmf:panel name="usergroupicons"></dmf:panel>
<dmf:label name="yourpermissions"/>
<dmf:link name="onChangeAcl" nlsid="MSG_CHANGE_ACL" onclick="onChangeAcl"/>
</dmf:form>
</body>
</html>
