<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component acllist (com.seldevia.webcomponent.admin.acl.AclList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlink name="newacl" action="aclpropertycontainer" nlsid="MSG_NEW_ACL"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:dropdownlist name="filter" onselect="onSelectAclFilter"><dmf:option value="0" nlsid="MSG_FILTER_ALL"/><dmf:option value="1" nlsid="MSG_FILTER_USER"/><dmf:option value="2" nlsid="MSG_FILTER_SYSTEM"/><dmf:option value="3" nlsid="MSG_FILTER_MANUAL"/><dmf:option value="4" nlsid="MSG_FILTER_AUTO"/></dmf:dropdownlist>
<dmf:promptedtext name="jumptotextbox" onclick="onClickJumpTo"/>
<dmf:link name="ownerlinkall" onclick="onSortOwnerList" nlsid="MSG_OWNER_LINK_ALL"><dmf:argument name="ownerlink" nlsid="MSG_OWNER_LINK_ALL"/></dmf:link></p>
<dmf:datagrid name="acllistgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_CLASS"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="acllink" action="aclpropertycontainer" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="object_name"/></dmfx:actionlink></td>
    <td><dmf:label datafield="owner_name"/></td>
    <td><dmf:label datafield="acl_class"/></td>
    <td><dmf:label datafield="description"/></td>
  </dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
