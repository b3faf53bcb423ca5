<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component actionconfig (com.seldevia.webcomponent.library.imaging.configuration.ActionConfig), page "start":
     the kind of the target action (configured actions of the application's action definitions, or plain actions), the
     target action and its scope (onActionSelected, onScopeSelected). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="errmsgpanel"><p><dmf:label name="errmsglbl"/></p></dmf:panel>
<p><dmf:label nlsid="MSG_SELECT_TARGET_ACTION_TYPE"/></p>
<p><dmf:radio name="btnActionAdv" group="actiontype" nlsid="MSG_ADVANCED_ACTIONS" onclick="onSelectAdvancedAction"/>
<dmf:radio name="btnActionBasic" group="actiontype" nlsid="MSG_BASIC_ACTIONS" onclick="onSelectBasicAction"/></p>
<table>
<tr><td valign="top"><dmf:label nlsid="MSG_TARGET_ACTION"/></td><td><dmf:listbox name="lstActionList" size="8" onselect="onActionSelected"/></td></tr>
<tr><td></td><td><dmf:checkbox name="chkSortByScope" nlsid="MSG_SORT_BY_SCOPE" onclick="onSortByScopeClicked"/></td></tr>
<tr><td valign="top"><dmf:label nlsid="MSG_TARGET_ACTION_SCOPE"/></td><td><dmf:listbox name="lstActionScopeList" size="4" onselect="onScopeSelected"/></td></tr>
</table>
</dmf:form>
</body>
</html>
