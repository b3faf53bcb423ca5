<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- submitforcategorization (com.seldevia.webcomponent.library.submitforcategorization.SubmitForCategorization). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="_web_sysobject_submitForCategorization_message"/>
</dmf:form>
</body>
</html>
