<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component irmaclacelist (com.seldevia.webcomponent.admin.acl.irm.IRMAclAceList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:link name="irmpermissionlink" nlsid="MSG_IRMPERMISSIONLINK"/></p>
<p><dmf:datadropdownlist name="servernamelist" onselect="onSelectServer"/></p>
<p><dmf:datagrid name="irmgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_ROW"/></th><th></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th><th><dmf:label nlsid="MSG_NAME"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="irmgridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="templatenamelist"/></p>
<p><dmf:panel name="irmpermissionpanel"></dmf:panel></p>
<p><dmf:datagrid name="aclacegrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMIT"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_accessor_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_accessor_permit"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_accessor_xpermit"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="aclacegridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datagrid name="restrictioncontrolgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_ACCESSOR"/></th><th><dmf:label nlsid="MSG_PERMIT"/></th><th><dmf:label nlsid="MSG_EXTENDED_PERMISSIONS"/></th><th><dmf:label nlsid="MSG_CONFLICT"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_accessor_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_accessor_permit"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_accessor_xpermit"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="conflict"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="restrictioncontrolgridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datagrid name="requiredgroupcontrolgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_GROUP"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="groupname"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td><dmf:datapaging name="requiredgroupcontrolgridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datagrid name="requiredgroupsetcontrolgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_GROUP"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="groupname"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td><dmf:datapaging name="requiredgroupsetcontrolgridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:link name="requiredgrouplink" nlsid="MSG_REQUIREDGROUPLINK"/></p>
<p><dmf:link name="requiredgroupsetlink" nlsid="MSG_REQUIREDGROUPSETLINK"/></p>
<p><dmf:link name="accesspermissionlink" nlsid="MSG_ACCESSPERMISSIONLINK"/></p>
<p><dmf:link name="accessrestictionlink" nlsid="MSG_ACCESSRESTICTIONLINK"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:panel name="requiredgrouppanel"></dmf:panel></p>
<p><dmf:panel name="requiredgroupsetpanel"></dmf:panel></p>
<p><dmf:panel name="accesspermissionpanel"></dmf:panel></p>
<p><dmf:panel name="accesspermissionstartswithpanel"></dmf:panel></p>
<p><dmf:panel name="accessrestrictionpanel"></dmf:panel></p>
<p><dmf:button name="btn_onIRMPermissionClick" nlsid="MSG_IRM_PERMISSION_CLICK" onclick="onIRMPermissionClick"/></p>
<p><dmf:button name="btn_onClickJumpTo" nlsid="MSG_CLICK_JUMP_TO" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onSortOwnerList" nlsid="MSG_SORT_OWNER_LIST" onclick="onSortOwnerList"/></p>
<p><dmf:button name="btn_onRequiredGroupsClick" nlsid="MSG_REQUIRED_GROUPS_CLICK" onclick="onRequiredGroupsClick"/></p>
<p><dmf:button name="btn_onRequiredGroupSetClick" nlsid="MSG_REQUIRED_GROUP_SET_CLICK" onclick="onRequiredGroupSetClick"/></p>
<p><dmf:button name="btn_onAccessPermissionClick" nlsid="MSG_ACCESS_PERMISSION_CLICK" onclick="onAccessPermissionClick"/></p>
<p><dmf:button name="btn_onAccessRestrictionClick" nlsid="MSG_ACCESS_RESTRICTION_CLICK" onclick="onAccessRestrictionClick"/></p>
</dmf:form>
</body>
</html>
