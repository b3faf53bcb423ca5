<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- appintgsearch60 (com.seldevia.webcomponent.library.search.AppIntgSearch60). --%>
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
<dmf:datagrid name="doclistgrid">
<dmf:datagridrow>
<dmf:datapaging name="docpager"/>
</dmf:datagridrow>
<dmf:nodatarow><td><dmf:label name="searchnodata"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:image name="processingsearch"/>
<dmf:label name="querydescription" id="querydescription"/>
<dmf:label name="querytitle"/>
<dmf:label name="resultcount" id="resultcount"/>
<dmf:image name="startstopsearch" onclick="onStopSearch"/>
<dmf:panel name="termhithighlightingpanel"></dmf:panel>
<dmf:image name="togglehighlight" onclick="onToggleHighlight"/>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:link name="onClickDocbaseObject" nlsid="MSG_DOCBASE_OBJECT" onclick="onClickDocbaseObject"/>
<dmf:button name="onClickStatus" nlsid="MSG_STATUS" onclick="onClickStatus"/>
<dmf:button name="onLastPageClicked" nlsid="MSG_LAST_PAGE_CLICKED" onclick="onLastPageClicked"/>
<dmf:button name="onNextPageClicked" nlsid="MSG_NEXT_PAGE_CLICKED" onclick="onNextPageClicked"/>
<dmf:button name="onRestartSearch" nlsid="MSG_RESTART_SEARCH" onclick="onRestartSearch"/>
<dmf:button name="onShowResults" nlsid="MSG_SHOW_RESULTS" onclick="onShowResults"/>
<%@ include file="/webcomponent/library/search/statuspolling.jspf" %>
</dmf:form>
</body>
</html>
