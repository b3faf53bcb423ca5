<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component userwhereused (com.seldevia.webcomponent.admin.user.UserWhereUsed), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="userwhereusedgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="owner"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="description"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="filterdropdown"/></p>
<p><dmf:label name="nomatchfound"/></p>
<p><dmf:label name="username"/></p>
<p><dmf:label name="userstate"/></p>
<p><dmf:label name="userdomainlabel"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="btn_onSelectTypeFilter" nlsid="MSG_SELECT_TYPE_FILTER" onclick="onSelectTypeFilter"/></p>
</dmf:form>
</body>
</html>
