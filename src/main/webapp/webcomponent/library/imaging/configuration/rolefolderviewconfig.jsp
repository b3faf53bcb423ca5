<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component rolefolderviewconfig (com.seldevia.webcomponent.library.imaging.configuration.role.RoleFolderViewConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:listbox name="__lstFolderTypes"/></p>
<p><dmf:button name="btnRemoveType" nlsid="MSG_BTN_REMOVE_TYPE" onclick="onRemoveType"/></p>
<p><dmf:dropdownlist name="__lstTypeList"/></p>
<p><dmf:button name="btnAddType" nlsid="MSG_BTN_ADD_TYPE" onclick="onAddType"/></p>
<p><dmf:label name="__lblConfigType"/></p>
<p><dmf:datadropdownlist name="__lstContentTemplate"/></p>
<p><dmf:checkbox name="__showFolderTree" nlsid="MSG_SHOW_FOLDER_TREE"/></p>
<p><dmf:text name="__txtTreeWidth"/></p>
<p><dmf:checkbox name="__showFullPath" nlsid="MSG_SHOW_FULL_PATH"/></p>
<p><dmf:checkbox name="__showFolderInfo" nlsid="MSG_SHOW_FOLDER_INFO"/></p>
<p><dmf:datadropdownlist name="__lstInfoTemplate"/></p>
<p><dmf:text name="__txtInfoHeight"/></p>
<p><dmf:checkbox name="__showPreviewPane" nlsid="MSG_SHOW_PREVIEW_PANE"/></p>
<p><dmf:text name="__txtPreviewWidth"/></p>
<p><dmf:button name="__btnSave" nlsid="MSG_BTN_SAVE" onclick="onSave"/></p>
<p><dmf:panel name="pnlTabActions"></dmf:panel></p>
<p><dmf:multiselector name="lstTabActionSelector" size="10"/></p>
<p><dmf:radio name="btnStandard" group="btnStandard_group" nlsid="MSG_BTN_STANDARD"/></p>
<p><dmf:radio name="btnNoDisplay" group="btnNoDisplay_group" nlsid="MSG_BTN_NO_DISPLAY"/></p>
<p><dmf:radio name="btnOverride" group="btnOverride_group" nlsid="MSG_BTN_OVERRIDE"/></p>
<p><dmf:panel name="errmsgpanel"></dmf:panel></p>
<p><dmf:label name="errmsglbl"/></p>
<p><dmf:listbox name="sel_onSelectItem" onselect="onSelectItem"/></p>
<p><dmf:radio name="rad_onSelectOption" group="rad_onSelectOption" nlsid="MSG_SELECT_OPTION" onclick="onSelectOption"/></p>
</dmf:form>
</body>
</html>
