<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component advsearch (com.seldevia.webcomponent.library.advsearch.AdvSearchEx), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="additionalpanel"></dmf:panel></p>
<p><dmf:panel name="contentsizepanel"></dmf:panel></p>
<p><dmf:radio name="currentlocationradio" group="location" onclick="onLocationRadioClicked"/></p>
<p><dmf:panel name="findversionpanel"></dmf:panel></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:link name="locationlink" nlsid="MSG_LOCATIONLINK" onclick="onBrowseLocations"/></p>
<p><dmf:radio name="specificlocationradio" group="location" onclick="onLocationRadioClicked"/></p>
<dmfx:repositorysearch name="repossearchctrl">
<p><dmfx:searchobjecttypedropdownlist name="objecttypectrl"/></p>
<p><dmfx:searchfulltext name="fulltextctrl"/></p>
<dmfx:searchattributegroup name="attributesctrl" defaultattribute="object_name">
<dmfx:searchattribute name="attributectrl" removable="true" andorvisible="true"/>
</dmfx:searchattributegroup>
<p><dmfx:searchlocation name="searchlocationctrl"/></p>
</dmfx:repositorysearch>
<p><dmf:button name="browselocations" nlsid="MSG_BROWSE_LOCATIONS" onclick="onBrowseLocations"/> <dmf:panel name="searchbtnpanel"><dmf:button name="clickclear" nlsid="MSG_CLICK_CLEAR" onclick="onClickClear"/> <dmf:button name="closesearch" nlsid="MSG_CLOSE_SEARCH" onclick="onCloseSearch"/> <dmf:button name="clicksearch" nlsid="MSG_CLICK_SEARCH" onclick="onClickSearch"/></dmf:panel></p>
</dmf:form>
</body>
</html>
