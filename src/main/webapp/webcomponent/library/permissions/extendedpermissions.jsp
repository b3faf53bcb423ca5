<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- extendedpermissions (com.seldevia.webcomponent.library.permissions.ExtendedPermissions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:link name="advanced_link_control" nlsid="MSG_ADVANCED_LINK_CONTROL"/>
<dmf:link name="advanced_link_image" nlsid="MSG_ADVANCED_LINK_IMAGE"/>
<dmf:panel name="advanced_panel"></dmf:panel>
<dmf:link name="changeacl" nlsid="MSG_CHANGEACL"/>
<dmf:label name="description"/>
<dmf:label name="governancelabel"/>
<dmf:label name="owner"/>
<dmf:label name="permissionset"/>
<dmfx:actionlink name="removeaccessortorevoke" action="removeaccessortorevoke"/>
<dmfx:actionlink name="removerestriction" action="removerestriction"/>
<dmf:link name="restrictions_link_control" nlsid="MSG_RESTRICTIONS_LINK_CONTROL"/>
<dmf:link name="restrictions_link_image" nlsid="MSG_RESTRICTIONS_LINK_IMAGE"/>
<dmf:panel name="restrictions_panel"></dmf:panel>
<dmfx:actionlink name="rmaccessor" action="rmaccessor"/>
<dmf:label name="yourpermissions"/>
<dmf:link name="onChangeAcl" nlsid="MSG_CHANGE_ACL" onclick="onChangeAcl"/>
<dmf:link name="onShowOrHideAdvancedPermits" nlsid="MSG_SHOW_OR_HIDE_ADVANCED_PERMITS" onclick="onShowOrHideAdvancedPermits"/>
<dmf:link name="onShowOrHideRestrictions" nlsid="MSG_SHOW_OR_HIDE_RESTRICTIONS" onclick="onShowOrHideRestrictions"/>
</dmf:form>
</body>
</html>
