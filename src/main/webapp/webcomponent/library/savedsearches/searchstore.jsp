<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- searchstore (com.seldevia.webcomponent.library.savedsearches.SearchStore). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="savedsearches_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datadropdownlist name="savedsearchesusersselection"/>
<dmf:panel name="searchtemplate_panel"></dmf:panel>
<dmf:button name="onClickTemplate" nlsid="MSG_TEMPLATE" onclick="onClickTemplate"/>
</dmf:form>
</body>
</html>
