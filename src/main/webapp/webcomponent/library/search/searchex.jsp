<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- searchex (com.seldevia.webcomponent.library.search.SearchEx). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="doclistgrid" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:datasortlink name="sortcolumn" datafield="CURRENT"/></th></dmf:celltemplate></dmf:celllist></tr>
<%@ include file="/webcomponent/library/search/resultrow.jspf" %>
<dmf:nodatarow><td><dmf:label nlsid="MSG_PROPERTY_NORESULT_DESCRIPTION"/></td></dmf:nodatarow>
<tr><td><dmf:datapaging name="docpager"/></td></tr>
</dmf:datagrid>
<dmf:link name="processing" nlsid="MSG_PROCESSING"/>
<dmf:label name="querydescription"/>
<dmf:link name="revise" nlsid="MSG_REVISE" onclick="onClickRevise"/>
<dmf:panel name="termhithighlightingpanel"></dmf:panel>
<dmf:button name="togglehighlight" nlsid="MSG_TOGGLEHIGHLIGHT" onclick="onToggleHighlight"/>
<dmf:hidden name="waitRequestId"/>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickContainer" nlsid="MSG_CONTAINER" onclick="onClickContainer"/>
<dmf:button name="onClickSave" nlsid="MSG_SAVE" onclick="onClickSave"/>
<dmf:button name="onClickStatus" nlsid="MSG_STATUS" onclick="onClickStatus"/>
<dmf:button name="onCloseSearchResults" nlsid="MSG_CLOSE_SEARCH_RESULTS" onclick="onCloseSearchResults"/>
<%-- Revise with Shift, Ctrl or Alt (showQuery: the query id) shows the search's query: its status screen, whose sources
     show the query each ran --%>
<script type="text/javascript">
registerClientEventHandler(null, "showQuery", function(queryId)
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onClickStatus");
});
</script>
</dmf:form>
</body>
</html>
