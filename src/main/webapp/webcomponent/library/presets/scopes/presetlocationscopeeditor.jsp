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
<p><dmf:label name="locationNote" nlsid="MSG_LOCATION_NOTE"/><dmf:label name="locationDisabled" nlsid="MSG_LOCATION_DISABLED"/></p>
<%-- the chosen folders (path and repository), shown or hidden by the link; the button picks them --%>
<dmf:panel name="none_selected_panel"><p><dmf:label nlsid="MSG_NONE_SELECTED"/></p></dmf:panel>
<dmf:panel name="show_hide_panel">
<p><dmf:link name="link_image" onclick="onExpandOrCollapseSelections"/> <dmf:link name="link" onclick="onExpandOrCollapseSelections"/></p>
<dmf:panel name="table_panel">
<dmf:datagrid name="location_grid">
<tr><th><dmf:label nlsid="MSG_LOCATION_PATH"/></th><th><dmf:label nlsid="MSG_REPOSITORY_NAME"/></th></tr>
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="location_path"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="repository_name"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
</dmf:panel>
<p><dmf:button name="selectLocation" nlsid="MSG_SELECT_LOCATION" onclick="onSelectLocator"/></p>
</dmf:form>
</body>
</html>
