<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Change password component (com.seldevia.web.formext.session.ChangePassword). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body class="loginpage">
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p class="errormessage"><dmf:label name="errorMessage"/></p>
<table class="loginfields">
  <tr><td><dmf:label nlsid="MSG_DOCBASE"/></td><td><dmf:label name="docbase"/></td></tr>
  <tr><td><dmf:label nlsid="MSG_USERNAME"/></td><td><dmf:text name="username" size="30"/>
    <dmf:requiredfieldvalidator name="usernameValidator" controltovalidate="username" nlsid="MSG_USERNAME_REQUIRED"/></td></tr>
  <tr><td><dmf:label nlsid="MSG_OLD_PASSWORD"/></td><td><dmf:password name="oldpassword" size="30"/></td></tr>
  <tr><td><dmf:label nlsid="MSG_NEW_PASSWORD"/></td><td><dmf:password name="newpassword" size="30"/>
    <dmf:requiredfieldvalidator name="newpasswordValidator" controltovalidate="newpassword" nlsid="MSG_NEW_PASSWORD_REQUIRED"/></td></tr>
  <tr><td><dmf:label nlsid="MSG_CONFIRM_PASSWORD"/></td><td><dmf:password name="confirmpassword" size="30"/></td></tr>
</table>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk" default="true"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
