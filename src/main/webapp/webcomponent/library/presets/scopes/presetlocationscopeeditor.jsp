<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetlocationscopeeditor (com.seldevia.webcomponent.library.presets.scopes.PresetLocationScopeEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:link name="link" nlsid="MSG_LINK"/>
<dmf:link name="link_image" nlsid="MSG_LINK_IMAGE"/>
<dmf:label name="locationDisabled"/>
<dmf:label name="locationNote"/>
<dmf:datagrid name="location_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="none_selected_panel"></dmf:panel>
<dmf:button name="selectLocation" nlsid="MSG_SELECT_LOCATION"/>
<dmf:panel name="show_hide_panel"></dmf:panel>
<dmf:panel name="table_panel"></dmf:panel>
<dmf:link name="onExpandOrCollapseSelections" nlsid="MSG_EXPAND_OR_COLLAPSE_SELECTIONS" onclick="onExpandOrCollapseSelections"/>
<dmf:button name="onSelectLocator" nlsid="MSG_SELECT_LOCATOR" onclick="onSelectLocator"/>
</dmf:form>
</body>
</html>
