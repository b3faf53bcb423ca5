<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component errormessage (com.seldevia.web.formext.errormessage.ErrorMessage), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="lblMessage"/></p>
<p><dmf:label name="lblInstructions"/></p>
<p><dmf:link name="lnkShowDetails" onclick="onClickShowDetails" nlsid="MSG_LNKSHOWDETAILS"/></p>
<p><dmf:label name="lblTitle"/></p>
<p><dmf:label name="lblStackTrace"/></p>
<p><dmf:label name="lblDetails"/></p>
<p><dmf:label name="lblStackTraceTitle"/></p>
<p><dmf:link name="imgShowDetails" onclick="onClickShowDetails" nlsid="MSG_IMGSHOWDETAILS"/></p>
</dmf:form>
</body>
</html>
