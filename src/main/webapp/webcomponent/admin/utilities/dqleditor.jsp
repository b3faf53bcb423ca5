<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component dqleditor (com.seldevia.webcomponent.admin.utilities.DqlEditor), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="errorlabel"/></p>
<p><dmf:label name="outputlabel"/></p>
<p><dmf:checkbox name="sqlcheckbox"/></p>
<p><dmf:textarea name="sqlresult"/></p>
<p><dmf:textarea name="txtDQL"/></p>
<p><dmf:button name="btn_onClickExecute" label="Click Execute" onclick="onClickExecute"/></p>
<p><dmf:button name="btn_onUpdateData" label="Update Data" onclick="onUpdateData"/></p>
</dmf:form>
</body>
</html>
