<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- savedsearches (com.seldevia.webcomponent.library.savedsearches.SavedSearches). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="_savedsearches_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="closepanel"></dmf:panel>
<dmf:datadropdownlist name="filterctrl"/>
<dmf:button name="help" nlsid="MSG_HELP"/>
<dmf:button name="onClickClose" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
