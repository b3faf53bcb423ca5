<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component authenticate (com.seldevia.web.formext.session.Authenticate), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="externalSourcePanel"></dmf:panel></p>
<p><dmf:panel name="docbasePanel"></dmf:panel></p>
<p><dmf:panel name="domainPanel"></dmf:panel></p>
<p><dmf:label name="docbase1"/></p>
<p><dmf:label name="docbase2"/></p>
<p><dmf:text name="domain"/></p>
<p><dmf:text name="username"/></p>
<p><dmf:password name="password"/></p>
<p><dmf:checkbox name="accessibilityCheckbox"/></p>
<p><dmf:panel name="saveCredentialPanel"></dmf:panel></p>
<p><dmf:checkbox name="saveCredentialCheckbox"/></p>
<p><dmf:button name="loginButton" nlsid="MSG_LOGINBUTTON"/></p>
<p><dmf:datadropdownlist name="docbase"/></p>
<p><dmf:datadropdownlist name="controlserver"/></p>
<p><dmf:datadropdownlist name="language" onselect="onChangeLanguage"/></p>
<p><dmf:panel name="centeredPanel1"></dmf:panel></p>
<p><dmf:panel name="centeredPanel2"></dmf:panel></p>
<p><dmf:panel name="optionsPanel"></dmf:panel></p>
<p><dmf:link name="showOptions" onclick="onShowOptions" nlsid="MSG_SHOWOPTIONS"/></p>
<p><dmf:button name="changePassword" onclick="onChangePassword" nlsid="MSG_CHANGEPASSWORD"/></p>
<p><dmf:panel name="errorMessagePanel"></dmf:panel></p>
<p><dmf:label name="errorMessage"/></p>
<p><dmf:label name="networkLocationLabel"/></p>
<p><dmf:hidden name="networkLocationLabelHidden"/></p>
<p><dmf:datadropdownlist name="networkLocationDropDown"/></p>
<p><dmf:panel name="changePasswordPanel"></dmf:panel></p>
<p><dmf:panel name="networkLocationPanel"></dmf:panel></p>
<p><dmf:button name="btn_onLogin" label="Login" onclick="onLogin"/></p>
<p><dmf:button name="btn_onSkipUI" nlsid="MSG_SKIP_UI" onclick="onSkipUI"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
