<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component authenticateexternalsource (com.seldevia.web.formext.session.AuthenticateExternalSource), page "start". --%>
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
<p><dmf:label name="externalsource"/></p>
<p><dmf:label name="docbase1"/></p>
<p><dmf:checkbox name="useDefaultAccountCheckbox"/></p>
<p><dmf:checkbox name="useCurrentDocbaseCheckbox"/></p>
<p><dmf:checkbox name="saveCredentialCheckbox"/></p>
<p><dmf:text name="username"/></p>
<p><dmf:password name="password"/></p>
<p><dmf:button name="btn_onLogin" label="Login" onclick="onLogin"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
