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
<p><dmf:radio name="favorite_search_sources" group="favorite_search_sources"/></p>
<p><dmf:listbox name="searchsourceslistbox"/></p>
<p><dmf:radio name="favorite_repositories" group="favorite_repositories"/></p>
<p><dmf:radio name="current_repository" group="current_repository"/></p>
<p><dmf:panel name="externalsourcespanel"></dmf:panel></p>
<p><dmf:multiselector name="externalsearchsourcesselector"/></p>
<p><dmf:label name="searchsourcetitle"/></p>
<p><dmf:label name="selectedsearchsourcetitle"/></p>
<p><dmf:button name="searchsourcesaddbutton" nlsid="MSG_SEARCHSOURCESADDBUTTON"/></p>
<p><dmf:button name="searchsourcesremovebutton" nlsid="MSG_SEARCHSOURCESREMOVEBUTTON"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:hidden name="listBoxSelectedValues"/></p>
<p><dmf:button name="btn_onChangeSearchPref" label="Change Search Pref" onclick="onChangeSearchPref"/></p>
<p><dmf:button name="btn_onClickEdit" label="Click Edit" onclick="onClickEdit"/></p>
<p><dmf:button name="btn_onAddButtonClick" label="Add Button Click" onclick="onAddButtonClick"/></p>
<p><dmf:button name="btn_onClickRemoveButton" label="Click Remove Button" onclick="onClickRemoveButton"/></p>
<p><dmf:button name="btn_onClickRestore" label="Click Restore" onclick="onClickRestore"/></p>
</dmf:form>
</body>
</html>
