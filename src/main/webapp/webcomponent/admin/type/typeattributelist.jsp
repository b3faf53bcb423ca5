<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component typeattributelist (com.seldevia.webcomponent.admin.type.TypeAttributeList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="controlgrid" paged="true">
  <tr><th>attribute_name</th><th>attribute_type</th><th>attribute_size</th><th>attribute_repeating</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="attribute_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_size"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_repeating"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:text name="jumtotextbox"/></p>
<p><dmf:dropdownlist name="controlfilter"/></p>
<p><dmf:button name="btn_onSortAttributeList" label="Sort Attribute List" onclick="onSortAttributeList"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onModeSelect" label="Mode Select" onclick="onModeSelect"/></p>
</dmf:form>
</body>
</html>
