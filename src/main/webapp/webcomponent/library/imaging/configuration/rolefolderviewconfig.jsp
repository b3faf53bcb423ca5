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
<p><dmf:button name="btnRemoveType" label="btnRemoveType" onclick="onRemoveType"/></p>
<p><dmf:dropdownlist name="__lstTypeList"/></p>
<p><dmf:button name="btnAddType" label="btnAddType" onclick="onAddType"/></p>
<p><dmf:label name="__lblConfigType"/></p>
<p><dmf:datadropdownlist name="__lstContentTemplate"/></p>
<p><dmf:checkbox name="__showFolderTree" label="__showFolderTree"/></p>
<p><dmf:text name="__txtTreeWidth"/></p>
<p><dmf:checkbox name="__showFullPath" label="__showFullPath"/></p>
<p><dmf:checkbox name="__showFolderInfo" label="__showFolderInfo"/></p>
<p><dmf:datadropdownlist name="__lstInfoTemplate"/></p>
<p><dmf:text name="__txtInfoHeight"/></p>
<p><dmf:checkbox name="__showPreviewPane" label="__showPreviewPane"/></p>
<p><dmf:text name="__txtPreviewWidth"/></p>
<p><dmf:button name="__btnSave" label="__btnSave" onclick="onSave"/></p>
<p><dmf:panel name="pnlTabActions"></dmf:panel></p>
<p><dmf:multiselector name="lstTabActionSelector"/></p>
<p><dmf:radio name="btnStandard" group="btnStandard_group" label="btnStandard"/></p>
<p><dmf:radio name="btnNoDisplay" group="btnNoDisplay_group" label="btnNoDisplay"/></p>
<p><dmf:radio name="btnOverride" group="btnOverride_group" label="btnOverride"/></p>
<p><dmf:panel name="errmsgpanel"></dmf:panel></p>
<p><dmf:label name="errmsglbl"/></p>
<p><dmf:listbox name="sel_onSelectItem" onselect="onSelectItem"/></p>
<p><dmf:radio name="rad_onSelectOption" group="rad_onSelectOption" label="SelectOption" onclick="onSelectOption"/></p>
</dmf:form>
</body>
</html>
