<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- roominvite (com.seldevia.webcomponent.library.rooms.RoomInvite). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:textarea name="message_body"/>
<dmf:text name="message_subject"/>
<dmf:requiredfieldvalidator name="recipient_validator"/>
<dmf:button name="onSend" nlsid="MSG_SEND" onclick="onSend"/>
</dmf:form>
</body>
</html>
