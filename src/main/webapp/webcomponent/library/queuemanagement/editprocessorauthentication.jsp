<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- editprocessorauthentication (com.seldevia.webcomponent.library.queuemanagement.EditProcessorAuthentication). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:dropdownlist name="__DOCPROFILE_DROPDOWN"/>
<dmf:dropdownlist name="__QUEUE_DROPDOWN"/>
<dmf:dropdownlist name="__SKILL_DROPDOWN"/>
<dmf:label name="__USER_LABEL"/>
</dmf:form>
</body>
</html>
