<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component imgmgrlogin (com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="appname"/></p>
<p><dmf:hidden name="hidden_appname"/></p>
<p><dmf:label name="title"/></p>
<p><dmf:password name="password"/></p>
<p><dmf:text name="username"/></p>
<p><dmf:checkbox name="accessibilityCheckbox" label="accessibilityCheckbox"/></p>
<p><dmf:panel name="saveCredentialPanel"></dmf:panel></p>
<p><dmf:checkbox name="saveCredentialCheckbox" label="saveCredentialCheckbox"/></p>
<p><dmf:button name="loginButton" label="loginButton" onclick="onLogin"/></p>
<p><dmf:text name="domain"/></p>
<p><dmf:datadropdownlist name="docbase" onselect="onSelectDocbaseFromDropDown"/></p>
<p><dmf:datadropdownlist name="controlserver"/></p>
<p><dmf:datadropdownlist name="language" onselect="onChangeLanguage"/></p>
<p><dmf:panel name="optionsPanel"></dmf:panel></p>
<p><dmf:link name="showOptions" label="showOptions" onclick="onShowOptions"/></p>
<p><dmf:button name="changePassword" label="changePassword" onclick="onChangePassword"/></p>
<p><dmf:panel name="errorMessagePanel"></dmf:panel></p>
<p><dmf:label name="errorMessage"/></p>
<p><dmf:label name="networkLocationLabel"/></p>
<p><dmf:hidden name="networkLocationLabelHidden"/></p>
<p><dmf:datadropdownlist name="networkLocationDropDown"/></p>
<p><dmf:panel name="networkLocationPanel"></dmf:panel></p>
</dmf:form>
</body>
</html>
