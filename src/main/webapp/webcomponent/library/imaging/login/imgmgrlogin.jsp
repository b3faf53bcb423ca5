<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component imgmgrlogin (com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin), page "start": the login of a
     TaskSpace application (its title, the login fields of the Login component it extends). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body class="loginpage">
<dmf:form>
<h1><dmf:label name="title"/></h1>
<dmf:hidden name="hidden_appname"/>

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
    <td><dmf:password name="password" size="30" required="false" defaultonenter="true"/></td>
  </tr>
  <tr>
    <td><dmf:label nlsid="MSG_DOCBASE"/></td>
    <td><dmf:datadropdownlist name="docbase" onselect="onSelectDocbaseFromDropDown">
          <dmf:dataoptionlist><dmf:option datafield="docbase" labeldatafield="docbase"/></dmf:dataoptionlist>
        </dmf:datadropdownlist></td>
  </tr>
</table>

<p><dmf:button name="loginButton" nlsid="MSG_LOGIN" tooltipnlsid="MSG_LOGIN_TIP" onclick="onLogin" default="true"/></p>
</dmf:form>
</body>
</html>
