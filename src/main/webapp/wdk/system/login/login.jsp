<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Login component (com.seldevia.web.formext.session.Login). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body class="loginpage">
<dmf:form>
<dmf:panel name="centeredPanel1"><div class="spacer"></div></dmf:panel>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>

<dmf:panel name="errorMessagePanel">
  <p class="errormessage"><dmf:label name="errorMessage"/></p>
</dmf:panel>

<table class="loginfields">
  <tr>
    <td><dmf:label nlsid="MSG_USERNAME"/></td>
    <td><dmf:text name="username" size="30" defaultonenter="true"/>
        <dmf:requiredfieldvalidator name="usernameValidator" controltovalidate="username" nlsid="MSG_USERNAME_REQUIRED"/></td>
  </tr>
  <tr>
    <td><dmf:label nlsid="MSG_PASSWORD"/></td>
    <td><dmf:password name="password" size="30" required="false" defaultonenter="true"/>
        <dmf:requiredfieldvalidator name="passwordValidator" controltovalidate="password" nlsid="MSG_PASSWORD_REQUIRED"/></td>
  </tr>
  <tr>
    <td><dmf:label nlsid="MSG_DOCBASE"/></td>
    <td><dmf:datadropdownlist name="docbase" onselect="onSelectDocbaseFromDropDown">
          <dmf:dataoptionlist><dmf:option datafield="docbase" labeldatafield="docbase"/></dmf:dataoptionlist>
        </dmf:datadropdownlist></td>
  </tr>
</table>

<dmf:panel name="saveCredentialPanel">
  <p><dmf:checkbox name="saveCredentialCheckbox" nlsid="MSG_SAVE_OPTION"/></p>
</dmf:panel>

<p><dmf:link name="showOptions" onclick="onShowOptions"/></p>
<dmf:panel name="optionsPanel">
<table class="loginoptions">
  <tr>
    <td><dmf:label nlsid="MSG_DOMAIN"/></td>
    <td><dmf:text name="domain" size="30" defaultonenter="true"/></td>
  </tr>
  <tr>
    <td><dmf:label nlsid="MSG_LANGUAGE"/></td>
    <td><dmf:datadropdownlist name="language" onselect="onChangeLanguage">
          <dmf:dataoptionlist><dmf:option datafield="locale" labeldatafield="language"/></dmf:dataoptionlist>
        </dmf:datadropdownlist></td>
  </tr>
  <tr>
    <td></td>
    <td><dmf:checkbox name="accessibilityCheckbox" nlsid="MSG_ACCESS"/></td>
  </tr>
</table>
<dmf:panel name="changePasswordPanel"><p><dmf:button name="changePassword" nlsid="MSG_CHANGE_PASSWORD" tooltipnlsid="MSG_CHANGE_PASSWORD_TIP" onclick="onChangePassword"/></p></dmf:panel>
</dmf:panel>

<p><dmf:button name="loginButton" nlsid="MSG_LOGIN" tooltipnlsid="MSG_LOGIN_TIP" onclick="onLogin" default="true"/></p>
<dmf:panel name="centeredPanel2"><div class="spacer"></div></dmf:panel>
</dmf:form>
</body>
</html>
