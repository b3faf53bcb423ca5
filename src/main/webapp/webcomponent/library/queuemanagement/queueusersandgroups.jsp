<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queueusersandgroups (com.seldevia.webcomponent.library.queuemanagement.QueueUsersAndGroups). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="__BREADCRUMB" onclick="onClickBreadcrumb"/>
<dmf:datagrid name="__CONTROL_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="__SHOW_USERS_CONTROL_NAME"/>
<dmf:label name="__TITLE_CONTROL_NAME"/>
<dmf:button name="onChangeFilter" nlsid="MSG_CHANGE_FILTER" onclick="onChangeFilter"/>
</dmf:form>
</body>
</html>
