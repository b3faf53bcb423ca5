<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- portallogin (com.seldevia.webcomponent.library.portallogin.PortalLogin). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:checkbox name="accessibilityCheckbox"/>
<dmf:panel name="centeredPanel1"></dmf:panel>
<dmf:panel name="centeredPanel2"></dmf:panel>
<dmf:button name="changePassword" nlsid="MSG_CHANGE_PASSWORD"/>
<dmf:panel name="changePasswordPanel"></dmf:panel>
<dmf:datadropdownlist name="controlserver"/>
<dmf:datadropdownlist name="docbase" onselect="onSelectDocbaseFromDropDown"/>
<dmf:text name="domain"/>
<dmf:label name="errorMessage"/>
<dmf:panel name="errorMessagePanel"></dmf:panel>
<dmf:datadropdownlist name="language" onselect="onChangeLanguage"/>
<dmf:button name="loginButton" nlsid="MSG_LOGIN_BUTTON" onclick="onClickLogin"/>
<dmf:datadropdownlist name="networkLocationDropDown"/>
<dmf:requiredfieldvalidator name="networkLocationDropDownValidator"/>
<dmf:label name="networkLocationLabel"/>
<dmf:hidden name="networkLocationLabelHidden"/>
<dmf:panel name="networkLocationPanel"></dmf:panel>
<dmf:panel name="optionsPanel"></dmf:panel>
<dmf:password name="password"/>
<dmf:requiredfieldvalidator name="passwordValidator"/>
<dmf:checkbox name="saveCredentialCheckbox"/>
<dmf:panel name="saveCredentialPanel"></dmf:panel>
<dmf:link name="showOptions" nlsid="MSG_SHOW_OPTIONS" onclick="onShowOptions"/>
<dmf:text name="username"/>
<dmf:requiredfieldvalidator name="usernameValidator"/>
<dmf:button name="onChangePassword" nlsid="MSG_CHANGE_PASSWORD" onclick="onChangePassword"/>
<dmf:button name="onLogin" nlsid="MSG_LOGIN" onclick="onLogin"/>
<dmf:link name="onViewMode" nlsid="MSG_VIEW_MODE" onclick="onViewMode"/>
</dmf:form>
</body>
</html>
