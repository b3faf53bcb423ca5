<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- searchstoretemplate (com.seldevia.webcomponent.library.searchtemplate.SearchStoreTemplate). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="searchtemplates_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datadropdownlist name="searchtemplatesusersselection"/>
<dmf:panel name="storetemplatespanel"></dmf:panel>
<dmf:button name="onClickSearchStore" nlsid="MSG_SEARCH_STORE" onclick="onClickSearchStore"/>
</dmf:form>
</body>
</html>
