<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- search (com.seldevia.webcomponent.library.search.Search). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="doclistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datadropdownlist name="searchTypesDropdown"/>
<dmf:hidden name="waitRequestId"/>
<dmf:link name="onClickObject" nlsid="MSG_OBJECT" onclick="onClickObject"/>
<dmf:button name="onCloseSearchResults" nlsid="MSG_CLOSE_SEARCH_RESULTS" onclick="onCloseSearchResults"/>
<dmf:button name="onRunSearch" nlsid="MSG_RUN_SEARCH" onclick="onRunSearch"/>
</dmf:form>
</body>
</html>
