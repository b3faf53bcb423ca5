<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component tsadministration (com.seldevia.webcomponent.library.imaging.administration.TSAdministration), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="_web_administration_grid" paged="true"><dmf:datagridrow><td><dmf:label datafield="tool_name"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:label name="_web_administration_header"/></p>
</dmf:form>
</body>
</html>
