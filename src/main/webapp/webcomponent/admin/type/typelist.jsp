<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component typelist (com.seldevia.webcomponent.admin.type.TypeList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlink name="newtype" action="tsadminpropertycontainer" nlsid="MSG_NEW_TYPE"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:dropdownlist name="controlfilter" onselect="onModeSelect"><dmf:option value="0" nlsid="MSG_FILTER_ALL"/><dmf:option value="1" nlsid="MSG_FILTER_DCTM"/><dmf:option value="2" nlsid="MSG_FILTER_CUSTOM"/></dmf:dropdownlist>
<dmf:link name="typelinkall" onclick="onSortTypeList" nlsid="MSG_FILTER_ALL"><dmf:argument name="typelink" value="ALL"/></dmf:link></p>
<%-- the rows show the category and parent columns when their header panels are shown (TypeList hides them) --%>
<% boolean bCategoryColumns = ((Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getControl("typecategorypanel").isVisible(); %>
<dmf:datagrid name="controlgrid" paged="true">
  <tr><th><dmf:label nlsid="name"/></th><th><dmf:label nlsid="super_name"/></th><dmf:panel name="typecategorypanel"><th><dmf:label nlsid="MSG_TYPE_CATEGORY"/></th></dmf:panel><dmf:panel name="parenttypepanel"><th><dmf:label nlsid="MSG_PARENT_TYPE"/></th></dmf:panel><th><dmf:label nlsid="owner"/></th><th></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="typelink" action="tsadminpropertycontainer" datafield="name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/><dmf:argument name="owner" datafield="owner"/></dmfx:actionlink></td>
    <td><dmf:label datafield="super_type_name"/></td>
    <% if (bCategoryColumns) { %><td><dmf:label datafield="type_category"/></td><td><dmf:label datafield="shared_parent_name"/></td><% } %>
    <td><dmf:label datafield="owner"/></td>
    <td><dmf:link name="subtypes" onclick="onClickContainer" nlsid="MSG_SUBTYPES"><dmf:argument name="objectname" datafield="name"/></dmf:link></td>
  </dmf:datagridrow>
  <tr><td colspan="6"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
