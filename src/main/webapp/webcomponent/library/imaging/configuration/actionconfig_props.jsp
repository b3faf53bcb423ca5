<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component actionconfig (com.seldevia.webcomponent.library.imaging.configuration.ActionConfig), page "props":
     the action's id, label, tooltip, description, message, landing tab, hot key, when it is offered (dynamic) and its
     display when disabled or invalid; the target action it runs. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="errmsgpanel"><p><dmf:label name="errmsglbl"/></p></dmf:panel>
<table>
<tr><td><dmf:label nlsid="MSG_TARGET_ACTION_ID"/></td><td><dmf:text name="txtTargetActionId" enabled="false"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_ID"/></td><td><dmf:text name="txtActionId"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_LABEL"/></td><td><dmf:text name="txtActionLabel"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_TIP"/></td><td><dmf:text name="txtActionTip"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_DESC"/></td><td><dmf:textarea name="txtActionDesc"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_MSG"/></td><td><dmf:text name="txtActionMsg"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_LANDING"/></td><td><dmf:dropdownlist name="lstActionLanding"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_HOTKEY"/></td><td><dmf:dropdownlist name="lstHotkey"/></td></tr>
<tr><td><dmf:label nlsid="MSG_ACTION_DYNAMIC"/></td><td><dmf:dropdownlist name="lstActionDynamic"/></td></tr>
<tr><td></td><td><dmf:checkbox name="chkShowIfDisabled" nlsid="MSG_SHOW_DISABLED"/> <dmf:checkbox name="chkShowIfInvalid" nlsid="MSG_SHOW_INVALID"/></td></tr>
</table>
</dmf:form>
</body>
</html>
