<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presettypescopeeditor (com.seldevia.webcomponent.library.presets.scopes.PresetTypeScopeEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:link name="link_formatted_selections" nlsid="MSG_LINK_FORMATTED_SELECTIONS"/>
<dmf:link name="link_image" nlsid="MSG_LINK_IMAGE"/>
<dmf:link name="link_selections" nlsid="MSG_LINK_SELECTIONS"/>
<dmf:panel name="none_selected_panel"></dmf:panel>
<dmf:panel name="show_all_panel"></dmf:panel>
<dmf:panel name="show_formatted_selections_panel"></dmf:panel>
<dmf:panel name="show_hide_panel"></dmf:panel>
<dmf:link name="onExpandOrCollapseSelections" nlsid="MSG_EXPAND_OR_COLLAPSE_SELECTIONS" onclick="onExpandOrCollapseSelections"/>
<dmf:button name="onSelectLocator" nlsid="MSG_SELECT_LOCATOR" onclick="onSelectLocator"/>
</dmf:form>
</body>
</html>
