<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component prompt (com.seldevia.web.formext.component.Prompt), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:image name="icon"/></p>
<p><dmf:checkbox name="dontshowagain"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<p><dmf:button name="btn_onYes" label="Yes" onclick="onYes"/></p>
<p><dmf:button name="btn_onNo" label="No" onclick="onNo"/></p>
<p><dmf:button name="btn_onYesToAll" label="Yes To All" onclick="onYesToAll"/></p>
<p><dmf:button name="btn_onNoToAll" label="No To All" onclick="onNoToAll"/></p>
<p><dmf:button name="btn_onContinue" label="Continue" onclick="onContinue"/></p>
</dmf:form>
</body>
</html>
