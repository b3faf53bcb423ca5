<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- search60 (com.seldevia.webcomponent.library.search.Search60). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="clusterLinkPanel">
<dmf:link name="allresultslink" nlsid="MSG_ALLRESULTSLINK" onclick="onClickAllResults"/>
<dmf:label name="fstSeparatorLabel"/>
<dmf:panel name="subClusterLinkPanel">
<dmf:link name="clusterLink" nlsid="MSG_CLUSTER_LINK" onclick="onClickClusterLink"/>
<dmf:label name="sndSeparatorLabel"/>
</dmf:panel>
<dmf:label name="clusterLabel"/>
</dmf:panel>
<dmf:datagrid name="doclistgrid" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:datasortlink name="sortcolumn" datafield="CURRENT"/></th></dmf:celltemplate></dmf:celllist></tr>
<%@ include file="/webcomponent/library/search/resultrow.jspf" %>
<dmf:nodatarow><td><dmf:label name="searchnodata"/></td></dmf:nodatarow>
<tr><td><dmf:datapaging name="docpager"/></td></tr>
</dmf:datagrid>
<dmf:image name="processingsearch"/>
<dmf:label name="querydescription" id="querydescription"/>
<dmf:label name="querytitle"/>
<dmf:label name="resultcount" id="resultcount"/>
<dmf:image name="startstopsearch" onclick="onStopSearch"/>
<dmf:panel name="termhithighlightingpanel"></dmf:panel>
<dmf:image name="togglehighlight" onclick="onToggleHighlight"/>
<dmf:button name="iconcolumnpref" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="status" nlsid="MSG_STATUS" onclick="onClickStatus"/>
<dmfx:actionbutton name="editSearchAction" action="editsearch" nlsid="MSG_EDIT_SEARCH" showifdisabled="false"><dmfx:argument name="queryId" contextvalue="queryId"/></dmfx:actionbutton>
<dmfx:actionbutton name="editTemplateActionControl" action="revisesearchtemplate" nlsid="MSG_REVISE_SEARCH_TEMPLATE" showifdisabled="false"><dmfx:argument name="queryId" contextvalue="queryId"/></dmfx:actionbutton>
<dmfx:actionbutton name="saveSearchAction" action="savesearch" nlsid="MSG_SAVE_SEARCH"><dmfx:argument name="queryId" contextvalue="queryId"/></dmfx:actionbutton>
<dmfx:actionbutton name="saveSearchTemplateAction" action="savesearchtemplate" nlsid="MSG_SAVE_SEARCH_TEMPLATE"><dmfx:argument name="queryId" contextvalue="queryId"/></dmfx:actionbutton>
<dmf:button name="restartsearch" nlsid="MSG_RESTART_SEARCH" onclick="onRestartSearch"/>
<%-- Edit search with Shift, Ctrl or Alt (showQuery: the query id) shows the search's query: its status screen, whose
     sources show the query each ran; changed preferences (onPrefChange, also from another frame) draw the results again --%>
<script type="text/javascript">
registerClientEventHandler(null, "showQuery", function(queryId)
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onClickStatus");
});
registerClientEventHandler(null, "onPrefChange", function()
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onRefreshDataModel");
});
</script>
<%@ include file="/webcomponent/library/search/statuspolling.jspf" %>
</dmf:form>
</body>
</html>
