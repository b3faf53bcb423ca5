<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component ucfinvoker (com.seldevia.web.contentxfer.ucf.UcfInvoker), page "start": the launcher applet starts the
     content transfer client runtime with its parameters and raises the connect handler (onInvokeUcfDone) once the
     runtime is connected; without Java in the browser the runtime is started with the same parameters and the
     button raises that handler. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:launchruntimeapplet name="launcher"/>
<p><dmf:label nlsid="MSG_START_CLIENT"/></p>
<p><dmf:button name="connect" nlsid="MSG_CONTINUE" onclick="onInvokeUcfDone"/></p>
</dmf:form>
</body>
</html>
