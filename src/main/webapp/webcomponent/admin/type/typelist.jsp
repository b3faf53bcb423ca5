<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component typelist (com.seldevia.webcomponent.admin.type.TypeList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="typecategorypanel"></dmf:panel></p>
<p><dmf:panel name="parenttypepanel"></dmf:panel></p>
<p><dmf:datagrid name="controlgrid" paged="true">
  <tr><th>name</th><th>super_type_name</th><th>owner</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="super_type_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="owner"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:dropdownlist name="controlfilter"/></p>
<p><dmf:button name="btn_onSortTypeList" label="Sort Type List" onclick="onSortTypeList"/></p>
<p><dmf:button name="btn_onModeSelect" label="Mode Select" onclick="onModeSelect"/></p>
<p><dmf:button name="btn_onClickContainer" label="Click Container" onclick="onClickContainer"/></p>
</dmf:form>
</body>
</html>
