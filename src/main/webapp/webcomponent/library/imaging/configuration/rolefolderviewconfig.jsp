<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.library.imaging.configuration.role.RoleFolderViewConfigComponent" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component rolefolderviewconfig (com.seldevia.webcomponent.library.imaging.configuration.role.RoleFolderViewConfigComponent), page "start":
     the folder types configured for the role (the one chosen, onSelectItem, is edited below) and the types to add; the
     chosen type's content form, folder tree, folder information and preview pane (a check box shows its settings, as the
     class's getShow...Controls give them at first), and its action panel (standard, the role's choice of the
     application's actions, or none). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% RoleFolderViewConfigComponent folderView = (RoleFolderViewConfigComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="errmsgpanel"><p><dmf:label name="errmsglbl"/></p></dmf:panel>
<p><dmf:label nlsid="MSG_FOLDER_TYPES"/>: <dmf:listbox name="__lstFolderTypes" size="5" onselect="onSelectItem"/>
<dmf:button name="btnRemoveType" nlsid="MSG_BTN_REMOVE_TYPE" onclick="onRemoveType"/></p>
<p><dmf:label nlsid="MSG_TYPE_LIST"/>: <dmf:dropdownlist name="__lstTypeList"/>
<dmf:button name="btnAddType" nlsid="MSG_BTN_ADD_TYPE" onclick="onAddType"/></p>
<p><dmf:label name="__lblConfigType"/></p>
<p><dmf:label nlsid="MSG_CONTENT_FORM"/>: <dmf:datadropdownlist name="__lstContentTemplate"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:checkbox name="__showFolderTree" nlsid="MSG_SHOW_FOLDER_TREE" onclick="showSettings" runatclient="true"/></p>
<div id="folderTreeSettings" style="<%= folderView.getShowTreeControls() %>">
<p><dmf:label nlsid="MSG_TREE_WIDTH"/>: <dmf:text name="__txtTreeWidth"/></p>
<p><dmf:checkbox name="__showFullPath" nlsid="MSG_SHOW_FULL_PATH"/></p>
</div>
<p><dmf:checkbox name="__showFolderInfo" nlsid="MSG_SHOW_FOLDER_INFO" onclick="showSettings" runatclient="true"/></p>
<div id="folderInfoSettings" style="<%= folderView.getShowInfoControls() %>">
<p><dmf:label nlsid="MSG_INFO_FORM"/>: <dmf:datadropdownlist name="__lstInfoTemplate"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_INFO_HEIGHT"/>: <dmf:text name="__txtInfoHeight"/></p>
</div>
<p><dmf:checkbox name="__showPreviewPane" nlsid="MSG_SHOW_PREVIEW_PANE" onclick="showSettings" runatclient="true"/></p>
<div id="previewPaneSettings" style="<%= folderView.getShowPreviewControls() %>">
<p><dmf:label nlsid="MSG_PREVIEW_WIDTH"/>: <dmf:text name="__txtPreviewWidth"/></p>
</div>
<script type="text/javascript">
function showSettings(obj)
{
    var settings = { __showFolderTree: "folderTreeSettings", __showFolderInfo: "folderInfoSettings", __showPreviewPane: "previewPaneSettings" };
    for (var name in settings)
        if (obj.name.indexOf("_" + name + "_") != -1)
            document.getElementById(settings[name]).style.display = obj.checked ? "block" : "none";
}
</script>
<p><dmf:label nlsid="MSG_ACTIONS"/>:</p>
<p><dmf:radio name="btnStandard" group="actiondisplay" nlsid="MSG_BTN_STANDARD" onclick="onSelectOption"/></p>
<p><dmf:radio name="btnOverride" group="actiondisplay" nlsid="MSG_BTN_OVERRIDE" onclick="onSelectOption"/></p>
<dmf:panel name="pnlTabActions"><p><dmf:multiselector name="lstTabActionSelector" size="10"/></p></dmf:panel>
<p><dmf:radio name="btnNoDisplay" group="actiondisplay" nlsid="MSG_BTN_NO_DISPLAY" onclick="onSelectOption"/></p>
<p><dmf:button name="__btnSave" nlsid="MSG_BTN_SAVE" onclick="onSave"/></p>
</dmf:form>
</body>
</html>
