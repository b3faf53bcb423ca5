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
<p><dmfx:multidocbasetree name="searchsourcestree"/></p>
<p><dmf:label name="errorsearchsources"/></p>
<p><dmf:panel name="sourceshidepanel"></dmf:panel></p>
<p><dmf:link name="morelessbutton" nlsid="MSG_MORELESSBUTTON"/></p>
<p><dmf:radio name="favorite_search_sources" group="searchsourceoption" onclick="onChangeSearchPref"/></p>
<p><dmf:listbox name="searchsourceslistbox"/></p>
<p><dmf:radio name="favorite_repositories" group="searchsourceoption" onclick="onChangeSearchPref"/></p>
<p><dmf:radio name="current_repository" group="searchsourceoption" onclick="onChangeSearchPref"/></p>
<p><dmf:panel name="externalsourcespanel"></dmf:panel></p>
<p><dmf:multiselector name="externalsearchsourcesselector" size="10"/></p>
<p><dmf:label name="searchsourcetitle"/></p>
<p><dmf:label name="selectedsearchsourcetitle"/></p>
<p><dmf:button name="searchsourcesaddbutton" nlsid="MSG_SEARCHSOURCESADDBUTTON"/></p>
<p><dmf:button name="searchsourcesremovebutton" nlsid="MSG_SEARCHSOURCESREMOVEBUTTON"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:hidden name="listBoxSelectedValues"/></p>
<p><dmf:button name="btn_onChangeSearchPref" nlsid="MSG_CHANGE_SEARCH_PREF" onclick="onChangeSearchPref"/></p>
<p><dmf:button name="btn_onClickEdit" nlsid="MSG_CLICK_EDIT" onclick="onClickEdit"/></p>
<p><dmf:button name="btn_onAddButtonClick" nlsid="MSG_ADD_BUTTON_CLICK" onclick="onAddButtonClick"/></p>
<p><dmf:button name="btn_onClickRemoveButton" nlsid="MSG_CLICK_REMOVE_BUTTON" onclick="onClickRemoveButton"/></p>
<p><dmf:button name="btn_onClickRestore" nlsid="MSG_CLICK_RESTORE" onclick="onClickRestore"/></p>
</dmf:form>
</body>
</html>
