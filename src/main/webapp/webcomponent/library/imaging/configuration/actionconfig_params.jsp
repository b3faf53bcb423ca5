<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component actionconfig (com.seldevia.webcomponent.library.imaging.configuration.ActionConfig), page "params". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="txtActionId"/></p>
<p><dmf:panel name="errmsgpanel"></dmf:panel></p>
<p><dmf:dropdownlist name="lstActionLanding"/></p>
<p><dmf:dropdownlist name="lstHotkey"/></p>
<p><dmf:dropdownlist name="lstActionDynamic"/></p>
<p><dmf:dropdownlist name="lstActionScopeList"/></p>
<p><dmi:actionparamtable name="actionParamTable"/></p>
<p><dmf:listbox name="lstActionList"/></p>
<p><dmf:text name="txtActionLabel"/></p>
<p><dmf:label name="errmsglbl"/></p>
<p><dmf:text name="txtActionMsg"/></p>
<p><dmf:text name="txtTargetActionId"/></p>
<p><dmf:listbox name="sel_onActionSelected" onselect="onActionSelected"/></p>
<p><dmf:listbox name="sel_onScopeSelected" onselect="onScopeSelected"/></p>
<p><dmf:link name="lnk_onParamMappingLinkClicked" nlsid="MSG_PARAM_MAPPING_LINK_CLICKED" onclick="onParamMappingLinkClicked"/></p>
<p><dmf:radio name="rad_onSelectAdvancedAction" group="rad_onSelectAdvancedAction" nlsid="MSG_SELECT_ADVANCED_ACTION" onclick="onSelectAdvancedAction"/></p>
<p><dmf:radio name="rad_onSelectBasicAction" group="rad_onSelectBasicAction" nlsid="MSG_SELECT_BASIC_ACTION" onclick="onSelectBasicAction"/></p>
<p><dmf:checkbox name="chk_onSortByScopeClicked" nlsid="MSG_SORT_BY_SCOPE_CLICKED" onclick="onSortByScopeClicked"/></p>
<p><dmf:dropdownlist name="sel_onDependancyListValueChanged" onselect="onDependancyListValueChanged"/></p>
</dmf:form>
</body>
</html>
