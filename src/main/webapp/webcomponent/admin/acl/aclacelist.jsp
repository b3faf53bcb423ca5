<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%-- Component aclacelist (com.seldevia.webcomponent.admin.acl.AclAceList), page "start". --%>
<%
   // the permission set's objectId, which each row's actions check (AclOwnerPrecondition)
   Component aceList = (Component)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String aclId = aceList.getContext().get("objectId", aceList);
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- a row's check box selects its accessor (or group) for the buttons below its list (AclAceList.onaction); its list's
     argument (accessPermit, accessRestriction, ...) is the one those buttons' actions require --%>
<dmfx:actionmultiselect name="multiselect">
<p><dmf:link name="accesspermissionlink" onclick="onAccessPermissionClick" nlsid="MSG_ACCESSPERMISSIONLINK"/></p>
<dmf:panel name="accesspermissionpanel">
<dmf:panel name="accesspermissionstartswithpanel"><p><dmf:promptedtext name="jumptotextbox" onclick="onClickJumpTo"/></p></dmf:panel>
<dmf:datagrid name="aclacegrid" paged="true">
  <tr><th></th><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMISSION"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" value="<%= aclId %>"/><dmf:argument name="accessorName" datafield="r_accessor_name"/><dmf:argument name="permitType" value="AccessPermit"/><dmf:argument name="accessPermit" value="true"/></dmfx:actionmultiselectcheckbox></td>
    <td><dmf:label datafield="r_accessor_name"/></td>
    <td><dmf:label datafield="r_accessor_permit"/></td>
    <td><dmf:label datafield="r_accessor_xpermit" encodelabel="false"/></td>
  </dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="aclacegridpager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="addaccessor" action="addaceaction" oncomplete="doneAddAccessor" nlsid="MSG_ADD_ACCESSOR"/>
<dmfx:actionbutton name="editaccessor" action="editaceaction" dynamic="multiselect" nlsid="MSG_EDIT_ACCESSOR"/>
<dmfx:actionbutton name="removeaccessor" action="rmaccessor" dynamic="multiselect" nlsid="MSG_REMOVE_ACCESSOR"/>
<dmf:panel name="addtogrouppanel"><dmfx:actionbutton name="addtogroup" action="addgroupmembership" dynamic="multiselect" nlsid="MSG_ADD_TO_GROUP"/></dmf:panel></p>
</dmf:panel>
<dmf:panel name="accessrestriction53panel">
<p><dmf:link name="accessrestictionlink" onclick="onAccessRestrictionClick" nlsid="MSG_ACCESSRESTICTIONLINK"/></p>
<dmf:panel name="accessrestrictionpanel">
<dmf:datagrid name="restrictioncontrolgrid" paged="true">
  <tr><th></th><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMISSION"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th><th></th></tr>
  <dmf:datagridrow><td><dmfx:actionmultiselectcheckbox name="restrictioncheck" value="false"><dmf:argument name="objectId" value="<%= aclId %>"/><dmf:argument name="accessorName" datafield="r_accessor_name"/><dmf:argument name="permitType" value="AccessRestriction"/><dmf:argument name="accessRestriction" value="true"/></dmfx:actionmultiselectcheckbox></td><td><dmf:label datafield="r_accessor_name"/></td><td><dmf:label datafield="r_accessor_permit"/></td><td><dmf:label datafield="r_accessor_xpermit" encodelabel="false"/></td><td><dmf:label datafield="conflict"/></td></dmf:datagridrow>
  <tr><td colspan="5"><dmf:datapaging name="restrictioncontrolgridpager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="editrestriction" action="editrestriction" dynamic="multiselect" nlsid="MSG_EDIT_RESTRICTION"/>
<dmfx:actionbutton name="removerestriction" action="removerestriction" dynamic="multiselect" nlsid="MSG_REMOVE_RESTRICTION"/></p>
</dmf:panel>
</dmf:panel>
<dmf:panel name="reqgroup53panel">
<p><dmf:link name="requiredgrouplink" onclick="onRequiredGroupsClick" nlsid="MSG_REQUIREDGROUPLINK"/></p>
<dmf:panel name="requiredgrouppanel">
<dmf:datagrid name="requiredgroupcontrolgrid" paged="true">
  <dmf:datagridrow><td><dmfx:actionmultiselectcheckbox name="requiredgroupcheck" value="false"><dmf:argument name="objectId" value="<%= aclId %>"/><dmf:argument name="accessorName" datafield="groupname"/><dmf:argument name="permitType" value="RequiredGroup"/><dmf:argument name="requiredGroup" value="true"/></dmfx:actionmultiselectcheckbox></td><td><dmf:label datafield="groupname"/></td></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="requiredgroupcontrolgridpager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="removerequiredgroup" action="removerequiredgroup" dynamic="multiselect" nlsid="MSG_REMOVE_REQUIRED_GROUP"/></p>
</dmf:panel>
<p><dmf:link name="requiredgroupsetlink" onclick="onRequiredGroupSetClick" nlsid="MSG_REQUIREDGROUPSETLINK"/></p>
<dmf:panel name="requiredgroupsetpanel">
<dmf:datagrid name="requiredgroupsetcontrolgrid" paged="true">
  <dmf:datagridrow><td><dmfx:actionmultiselectcheckbox name="requiredgroupsetcheck" value="false"><dmf:argument name="objectId" value="<%= aclId %>"/><dmf:argument name="accessorName" datafield="groupname"/><dmf:argument name="permitType" value="RequiredGroupSet"/><dmf:argument name="requiredGroupSet" value="true"/></dmfx:actionmultiselectcheckbox></td><td><dmf:label datafield="groupname"/></td></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="requiredgroupsetcontrolgridpager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="removerequiredgroupset" action="removerequiredgroupset" dynamic="multiselect" nlsid="MSG_REMOVE_REQUIRED_GROUP_SET"/></p>
</dmf:panel>
</dmf:panel>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
