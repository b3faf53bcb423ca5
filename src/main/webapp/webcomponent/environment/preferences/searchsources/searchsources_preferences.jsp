<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component searchsources_preferences (com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourcesPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="errorsearchsources"/></p>
<p><dmf:radio name="favorite_repositories" group="searchsourceoption" onclick="onChangeSearchPref"/></p>
<p><dmf:radio name="current_repository" group="searchsourceoption" onclick="onChangeSearchPref"/></p>
<p><dmf:radio name="favorite_search_sources" group="searchsourceoption" onclick="onChangeSearchPref"/>
<dmf:link name="morelessbutton" nlsid="MSG_MORELESSBUTTON" onclick="onClickEdit"/></p>
<dmf:panel name="sourceshidepanel">
<p><dmf:label name="searchsourcetitle" nlsid="MSG_SEARCHSOURCETITLE"/></p>
<p><dmfx:multidocbasetree name="searchsourcestree"/></p>
<p><dmf:button name="searchsourcesaddbutton" nlsid="MSG_SEARCHSOURCESADDBUTTON" onclick="onAddButtonClick"/>
<dmf:button name="searchsourcesremovebutton" nlsid="MSG_SEARCHSOURCESREMOVEBUTTON" onclick="onClickRemoveButton"/></p>
<p><dmf:label name="selectedsearchsourcetitle" nlsid="MSG_SELECTEDSEARCHSOURCETITLE"/> <dmf:listbox name="searchsourceslistbox" size="5"/></p>
<dmf:panel name="externalsourcespanel">
<p><dmf:multiselector name="externalsearchsourcesselector" size="10"/></p>
</dmf:panel>
<p><dmf:button name="sourcesrestorebutton" nlsid="MSG_CLICK_RESTORE" onclick="onClickRestore"/></p>
</dmf:panel>
<dmf:hidden name="hiddenText"/>
<dmf:hidden name="listBoxSelectedValues"/>
</dmf:form>
</body>
</html>
