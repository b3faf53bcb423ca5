<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processorauthenticationselect (com.seldevia.webcomponent.library.queuemanagement.ProcessorAuthenticationSelect). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:dropdownlist name="__DOCPROFILE_CONTROL_NAME"/>
<dmf:dropdownlist name="__SKILL_CONTROL_NAME"/>
</dmf:form>
</body>
</html>
