<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/webcomponent.tld" prefix="dmwc" %>
<%-- permissions (com.seldevia.webcomponent.library.permissions.Permissions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_PERMISSION_SET"/> <dmf:label name="permissionset"/> <dmf:label name="description"/> <dmf:label name="owner"/></p>
<%-- a row's check box selects its accessor for Remove (Permissions.onaction); the type keeps the document's row menu off it --%>
<dmfx:actionmultiselect name="multiselect">
<dmf:datagrid name="accessorsgrid">
<tr><th></th><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMIT"/></th><th><dmf:label nlsid="MSG_XPERMIT"/></th></tr>
<dmf:datagridrow>
<td><dmfx:actionmultiselectcheckbox name="check" value="false" tooltipdatafield="accessor_display_name"><dmf:argument name="accessorName" datafield="r_accessor_name"/><dmf:argument name="type" value="dm_acl"/></dmfx:actionmultiselectcheckbox></td>
<td><dmf:label datafield="accessor_display_name"/></td>
<td><dmwc:permissionvalueformatter><dmf:label datafield="r_accessor_permit"/></dmwc:permissionvalueformatter></td>
<td><dmwc:extpermvalueformatter><dmf:label datafield="r_accessor_xpermit" encodelabel="false"/></dmwc:extpermvalueformatter></td>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_NO_ACCESSORS"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmfx:actionbutton name="addaccessor" action="addaceaction" oncomplete="onCompleteAddAccessor" nlsid="MSG_ADD_ACCESSOR"/>
<dmfx:actionbutton name="removeaccessor" action="removeaccessor" dynamic="multiselect" nlsid="MSG_REMOVE_ACCESSOR"/></p>
</dmfx:actionmultiselect>
<p><dmf:label nlsid="MSG_YOUR_PERMISSIONS"/> <dmf:label name="yourpermissions"/> <dmf:label name="governancelabel"/></p>
<dmf:panel name="usergroupicons"></dmf:panel>
<p><dmf:link name="changeacl" nlsid="MSG_CHANGEACL" onclick="onChangeAcl"/></p>
</dmf:form>
</body>
</html>
