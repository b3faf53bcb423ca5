<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.webcomponent.admin.role.RoleList" %>
<%-- Component grouplist (com.seldevia.webcomponent.admin.group.GroupList), page "start"; rolelist (RoleList) too. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label name="listheader"/></h1>
<p><dmfx:actionlink name="newgroup" action='<%= form instanceof RoleList ? "rolepropertycontainer" : "grouppropertycontainer" %>' nlsid="MSG_NEW_GROUP"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:promptedtext name="jumptotextbox" onclick="onClickJumpTo"/>
<dmf:link name="grouplinkall" onclick="onSortGroupList" nlsid="MSG_DISPLAY_ALL"><dmf:argument name="grouplink" nlsid="MSG_DISPLAY_ALL"/></dmf:link></p>
<dmfx:actionmultiselect name="multiselect">
<dmf:panel name="optioncontrolpanel">
<p><dmf:dropdownlist name="filter" onselect="onModeSelect"><dmf:option value="1" nlsid="MSG_SHOW_ALL"/><dmf:option value="2" nlsid="MSG_SHOW_GROUPS"/><dmf:option value="3" nlsid="MSG_SHOW_USERS"/><dmf:panel name="roleoptionpanel"><dmf:option value="4" nlsid="MSG_SHOW_ROLES"/></dmf:panel></dmf:dropdownlist>
<dmfx:actionbutton name="addmembers" action="adduserorgroup" dynamic="generic" nlsid="MSG_ADD_MEMBERS"/>
<dmfx:actionbutton name="removemembers" action="removeuserorgroup" dynamic="multiselect" nlsid="MSG_REMOVE_MEMBERS"/></p>
</dmf:panel>
<dmf:datagrid name="grouplistgrid" paged="true">
  <tr><th></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th><th></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionmultiselectcheckbox></td>
    <td><% String navigatable = ((Datagrid)form.getControl("grouplistgrid", Datagrid.class)).getDataProvider().getDataField("navigatable");
      if (navigatable != null && navigatable.length() > 0) { %><dmf:link name="grouplink" onclick="onClickContainer" datafield="name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link><% } else { %><dmf:label datafield="name"/><% } %></td>
    <td><dmf:label datafield="description"/></td>
    <td><% if (navigatable != null && navigatable.length() > 0) { %><dmfx:actionlink name="rename" action="grouprename" nlsid="MSG_RENAME"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/></dmfx:actionlink><% } %></td>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="4"><dmf:label name="nomemberlabel"/></td></dmf:nodatarow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
