<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/contentxfer.tld" prefix="dmfcx" %>
<%-- Component contentxfer_importcontainer (com.seldevia.webcomponent.library.importcontent.ImportContainer), pages
     start, installapplet and verifyinstallapplet: the import applet checks itself (and is installed), then the file
     selection follows; no file is chosen yet, so no import component is shown. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfcx:importapplet name="importapplet"/></p>
<p><dmfcx:utilapplet name="utilappletgetuserdir"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
