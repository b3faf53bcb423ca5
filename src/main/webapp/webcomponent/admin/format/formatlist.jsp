<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component formatlist (com.seldevia.webcomponent.admin.format.FormatList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="formatlistgrid" paged="true">
  <tr><th>r_object_id</th><th>name</th><th>description</th><th>dos_extension</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="description"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="dos_extension"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:text name="jumptotextbox"/></p>
<p><dmf:button name="btn_onSortFormatList" label="Sort Format List" onclick="onSortFormatList"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
</dmf:form>
</body>
</html>
