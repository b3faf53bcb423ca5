<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component searchviewcontainer (com.seldevia.webcomponent.xforms.search.SearchViewContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:datadropdownlist name="searchtemplates"/></p>
<p><dmf:datadropdownlist name="savedsearches"/></p>
<p><dmf:panel name="btnActionsPanel"></dmf:panel></p>
<p><dmf:button name="btn_onSelectSearchTemplate" nlsid="MSG_SELECT_SEARCH_TEMPLATE" onclick="onSelectSearchTemplate"/></p>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
</dmf:form>
</body>
</html>
