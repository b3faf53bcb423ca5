<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetusergrouprolescopeeditor (com.seldevia.webcomponent.library.presets.scopes.PresetUserGroupRoleScopeEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the selections, in one line or all of them; the locator button picks them --%>
<dmf:panel name="none_selected_panel"></dmf:panel>
<dmf:panel name="show_hide_panel">
<p><dmf:link name="link_image" onclick="onExpandOrCollapseSelections"/>
<dmf:panel name="show_formatted_selections_panel"><dmf:link name="link_formatted_selections" onclick="onExpandOrCollapseSelections"/></dmf:panel>
<dmf:panel name="show_all_panel"><dmf:link name="link_selections" onclick="onExpandOrCollapseSelections"/></dmf:panel></p>
</dmf:panel>
<p><dmf:button name="selectlocator" nlsid="MSG_SELECT_LOCATOR" onclick="onSelectLocator"/></p>
</dmf:form>
</body>
</html>
