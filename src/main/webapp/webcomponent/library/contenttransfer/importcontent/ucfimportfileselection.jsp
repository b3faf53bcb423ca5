<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component importcontainer (com.seldevia.webcomponent.library.contenttransfer.importcontent.UcfImportContainer), page
     fileselection: the files and folders to import, chosen on the client with the file selector applet (its choice
     comes with the next request); the OLE scan option where UCF supports it. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:fileselector name="fileselector"/></p>
<dmf:panel name="oleScanPanel"><p><dmf:checkbox name="oleScanEnable" nlsid="MSG_OLE_SCAN_ENABLE"/></p></dmf:panel>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
