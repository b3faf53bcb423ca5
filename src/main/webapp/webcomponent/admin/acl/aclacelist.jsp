<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component aclacelist (com.seldevia.webcomponent.admin.acl.AclAceList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:link name="accesspermissionlink" onclick="onAccessPermissionClick" nlsid="MSG_ACCESSPERMISSIONLINK"/></p>
<dmf:panel name="accesspermissionpanel">
<dmf:panel name="accesspermissionstartswithpanel"><p><dmf:promptedtext name="jumptotextbox" onclick="onClickJumpTo"/></p></dmf:panel>
<dmf:datagrid name="aclacegrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMISSION"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:label datafield="r_accessor_name"/></td>
    <td><dmf:label datafield="r_accessor_permit"/></td>
    <td><dmf:label datafield="r_accessor_xpermit"/></td>
  </dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="aclacegridpager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="addaccessor" action="addaceaction" oncomplete="doneAddAccessor" nlsid="MSG_ADD_ACCESSOR"/></p>
</dmf:panel>
<dmf:panel name="accessrestriction53panel">
<p><dmf:link name="accessrestictionlink" onclick="onAccessRestrictionClick" nlsid="MSG_ACCESSRESTICTIONLINK"/></p>
<dmf:panel name="accessrestrictionpanel">
<dmf:datagrid name="restrictioncontrolgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMISSION"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th><th></th></tr>
  <dmf:datagridrow><td><dmf:label datafield="r_accessor_name"/></td><td><dmf:label datafield="r_accessor_permit"/></td><td><dmf:label datafield="r_accessor_xpermit"/></td><td><dmf:label datafield="conflict"/></td></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="restrictioncontrolgridpager"/></td></tr>
</dmf:datagrid>
</dmf:panel>
</dmf:panel>
<dmf:panel name="reqgroup53panel">
<p><dmf:link name="requiredgrouplink" onclick="onRequiredGroupsClick" nlsid="MSG_REQUIREDGROUPLINK"/></p>
<dmf:panel name="requiredgrouppanel">
<dmf:datagrid name="requiredgroupcontrolgrid" paged="true">
  <dmf:datagridrow><td><dmf:label datafield="groupname"/></td></dmf:datagridrow>
  <tr><td><dmf:datapaging name="requiredgroupcontrolgridpager"/></td></tr>
</dmf:datagrid>
</dmf:panel>
<p><dmf:link name="requiredgroupsetlink" onclick="onRequiredGroupSetClick" nlsid="MSG_REQUIREDGROUPSETLINK"/></p>
<dmf:panel name="requiredgroupsetpanel">
<dmf:datagrid name="requiredgroupsetcontrolgrid" paged="true">
  <dmf:datagridrow><td><dmf:label datafield="groupname"/></td></dmf:datagridrow>
  <tr><td><dmf:datapaging name="requiredgroupsetcontrolgridpager"/></td></tr>
</dmf:datagrid>
</dmf:panel>
</dmf:panel>
<dmf:panel name="addtogrouppanel"></dmf:panel>
</dmf:form>
</body>
</html>
