<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component userchangestate (com.seldevia.webcomponent.admin.user.UserChangeState), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="userstateactive" group="userstateactive"/></p>
<p><dmf:radio name="userstateinactive" group="userstateinactive"/></p>
<p><dmf:panel name="inactivepanel"></dmf:panel></p>
<p><dmf:label name="username"/></p>
<p><dmf:label name="userhomedocbase"/></p>
<p><dmf:label name="userdomainlabel"/></p>
<p><dmf:label name="userstatelabel"/></p>
<p><dmf:radio name="objectunlock" group="objectunlock"/></p>
</dmf:form>
</body>
</html>
