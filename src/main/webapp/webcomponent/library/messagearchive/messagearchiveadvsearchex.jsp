<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- messagearchiveadvsearchex (com.seldevia.webcomponent.library.messagearchive.MessageArchiveAdvSearchEx). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="additionalpanel"></dmf:panel>
<dmf:panel name="contentsizepanel"></dmf:panel>
<dmf:radio name="currentlocationradio"/>
<dmf:panel name="findversionpanel"></dmf:panel>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:link name="locationlink" nlsid="MSG_LOCATIONLINK"/>
<dmfx:repositorysearch name="repossearchctrl">
<dmfx:searchlocation name="searchlocationctrl"/>
</dmfx:repositorysearch>
<dmf:panel name="searchbtnpanel"></dmf:panel>
<dmf:radio name="specificlocationradio"/>
<dmf:button name="onBrowseLocations" nlsid="MSG_BROWSE_LOCATIONS" onclick="onBrowseLocations"/>
<dmf:button name="onClickClear" nlsid="MSG_CLEAR" onclick="onClickClear"/>
<dmf:button name="onClickSearch" nlsid="MSG_SEARCH" onclick="onClickSearch"/>
<dmf:button name="onCloseSearch" nlsid="MSG_CLOSE_SEARCH" onclick="onCloseSearch"/>
</dmf:form>
</body>
</html>
