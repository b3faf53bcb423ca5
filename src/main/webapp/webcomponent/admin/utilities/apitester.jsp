<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component apitester (com.seldevia.webcomponent.admin.utilities.ApiTester), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="singlelineradio" onclick="onClickRadio" group="singlelineradio"/></p>
<p><dmf:textarea name="txtAPI"/></p>
<p><dmf:text name="singlelineTextAPI"/></p>
<p><dmf:text name="singlelineData"/></p>
<p><dmf:checkbox name="sqlcheckbox"/></p>
<p><dmf:button name="btn_onClickExecute" label="Click Execute" onclick="onClickExecute"/></p>
</dmf:form>
</body>
</html>
