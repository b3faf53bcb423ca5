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
<p><dmf:radio name="singlelineradio" onclick="onClickRadio" group="mode" value="true" nlsid="MSG_SINGLE_LINE"/> <dmf:radio name="scriptradio" onclick="onClickRadio" group="mode" nlsid="MSG_SCRIPT"/></p>
<dmf:panel name="singlelinepanel">
<table>
<tr><td><dmf:label nlsid="MSG_COMMAND"/></td><td><dmf:text name="singlelineTextAPI" size="60"/></td></tr>
<tr><td><dmf:label nlsid="MSG_DATA"/></td><td><dmf:text name="singlelineData" size="60"/></td></tr>
</table>
</dmf:panel>
<dmf:panel name="scriptpanel"><p><dmf:textarea name="txtAPI" cols="80" rows="6"/></p></dmf:panel>
<dmf:panel name="sqlpanel"><p><dmf:checkbox name="sqlcheckbox" nlsid="MSG_SHOW_SQL"/></p></dmf:panel>
<p><dmf:label nlsid="MSG_LAST_ID"/> <dmf:text name="lastID" size="20"/></p>
<p><dmf:button name="btn_onClickExecute" nlsid="MSG_EXECUTE" onclick="onClickExecute"/></p>
<p><dmf:label nlsid="MSG_RESULTS"/><br><dmf:textarea name="txtRESULTS" cols="80" rows="12"/></p>
</dmf:form>
</body>
</html>
