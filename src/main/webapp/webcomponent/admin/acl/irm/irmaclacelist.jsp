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
<p><dmf:link name="irmpermissionlink" label="irmpermissionlink"/></p>
<p><dmf:datadropdownlist name="servernamelist" onselect="onSelectServer"/></p>
<p><dmf:datagrid name="irmgrid" paged="true">
  <tr><th>row</th><th>null</th><th>r_object_id</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="templatenamelist"/></p>
<p><dmf:panel name="irmpermissionpanel"></dmf:panel></p>
<p><dmf:datagrid name="aclacegrid" paged="true">
  <tr><th>row</th><th>null</th><th>r_object_id</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:datagrid name="restrictioncontrolgrid" paged="true">
  <tr><th>row</th><th>null</th><th>r_object_id</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:datagrid name="requiredgroupcontrolgrid" paged="true">
  <tr><th>row</th><th>null</th><th>r_object_id</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:datagrid name="requiredgroupsetcontrolgrid" paged="true">
  <tr><th>row</th><th>null</th><th>r_object_id</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="row"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="null"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:link name="requiredgrouplink" label="requiredgrouplink"/></p>
<p><dmf:link name="requiredgroupsetlink" label="requiredgroupsetlink"/></p>
<p><dmf:link name="accesspermissionlink" label="accesspermissionlink"/></p>
<p><dmf:link name="accessrestictionlink" label="accessrestictionlink"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:panel name="requiredgrouppanel"></dmf:panel></p>
<p><dmf:panel name="requiredgroupsetpanel"></dmf:panel></p>
<p><dmf:panel name="accesspermissionpanel"></dmf:panel></p>
<p><dmf:panel name="accesspermissionstartswithpanel"></dmf:panel></p>
<p><dmf:panel name="accessrestrictionpanel"></dmf:panel></p>
<p><dmf:button name="btn_onIRMPermissionClick" label="IRMPermissionClick" onclick="onIRMPermissionClick"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="ClickJumpTo" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onSortOwnerList" label="SortOwnerList" onclick="onSortOwnerList"/></p>
<p><dmf:button name="btn_onRequiredGroupsClick" label="RequiredGroupsClick" onclick="onRequiredGroupsClick"/></p>
<p><dmf:button name="btn_onRequiredGroupSetClick" label="RequiredGroupSetClick" onclick="onRequiredGroupSetClick"/></p>
<p><dmf:button name="btn_onAccessPermissionClick" label="AccessPermissionClick" onclick="onAccessPermissionClick"/></p>
<p><dmf:button name="btn_onAccessRestrictionClick" label="AccessRestrictionClick" onclick="onAccessRestrictionClick"/></p>
</dmf:form>
</body>
</html>
