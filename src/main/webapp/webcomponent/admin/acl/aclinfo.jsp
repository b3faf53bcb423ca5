<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component aclinfo (com.seldevia.webcomponent.admin.acl.AclInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="acldocbaseobject"/>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmfx:docbaseattributevalue name="aclname" object="acldocbaseobject" attribute="object_name"/>
  <dmf:requiredfieldvalidator name="aclnamevalidator" controltovalidate="aclname" nlsid="MSG_NAME_REQUIRED"/></td></tr>
<tr><td><dmf:label nlsid="MSG_DESCRIPTION"/></td><td><dmfx:docbaseattributevalue name="acldescription" object="acldocbaseobject" attribute="description"/></td></tr>
<tr><td><dmf:label nlsid="MSG_OWNER"/></td><td>
  <dmf:panel name="panelowneraslabel"><dmf:label name="ownerlabel"/></dmf:panel>
  <dmf:panel name="panelownerasdropdown"><dmf:dropdownlist name="ownerdropdown"/></dmf:panel>
  <dmf:panel name="panelowneraslink"><dmf:label name="aclowner"/></dmf:panel></td></tr>
<tr><td><dmf:label nlsid="MSG_CLASS"/></td><td>
  <dmf:panel name="panelclasslabel"><dmf:label name="classlabel"/></dmf:panel>
  <dmf:panel name="panelclasslist"><dmf:dropdownlist name="aclclasslist"><dmf:option value="0" nlsid="MSG_CLASS_REGULAR"/><dmf:option value="1" nlsid="MSG_CLASS_TEMPLATE"/><dmf:option value="3" nlsid="MSG_CLASS_PUBLIC"/></dmf:dropdownlist></dmf:panel></td></tr>
<tr><td><dmf:label name="globallabel"/></td><td><dmf:checkbox name="aclgloballymanaged"/></td></tr>
</table>
</dmf:form>
</body>
</html>
