<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component presetlist (com.seldevia.webcomponent.admin.presetlist.PresetList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:label name="header"/></p>
<p><dmf:datagrid name="presetlistgrid" paged="true">
  <tr><th>object_name</th><th>r_object_id</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:button name="btn_onClickObject" label="Click Object" onclick="onClickObject"/></p>
<p><dmf:button name="btn_onClickColumnsPrefs" label="Click Columns Prefs" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
