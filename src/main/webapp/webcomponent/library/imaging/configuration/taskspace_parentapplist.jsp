<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspace_parentapplist, taskspace_parentapps (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceParentAppList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="_PARENTAPPS_LIST_GRID" paged="true"><dmf:datagridrow><td><dmf:label datafield="object_name"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="parentapps_list_gridpager"/></td></tr></dmf:datagrid></p>
<p><dmf:datagrid name="datagrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="object_name"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="datagridpager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
