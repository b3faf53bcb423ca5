<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspaceversions (com.seldevia.webcomponent.library.imaging.versions.TaskspaceVersions), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="versiondatagrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="versiondatagridpager"/></td></tr></dmf:datagrid></p>
<p><dmf:datagrid name="object_grid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="object_gridpager"/></td></tr></dmf:datagrid></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClickClose"/></p>
</dmf:form>
</body>
</html>
