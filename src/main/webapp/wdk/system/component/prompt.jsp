<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component prompt (com.seldevia.web.formext.component.Prompt), page "start": the title and message come from
     the title/message arguments (MSG_TITLE, MSG_MESSAGE); only the buttons named by the button arguments are
     shown (the class hides the others by name). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:image name="icon"/> <dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_MESSAGE"/></p>
<p><dmf:checkbox name="dontshowagain" nlsid="MSG_DONTSHOWAGAIN"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk" default="true"/>
   <dmf:button name="yes" nlsid="MSG_YES" onclick="onYes"/>
   <dmf:button name="yestoall" nlsid="MSG_YESTOALL" onclick="onYesToAll"/>
   <dmf:button name="no" nlsid="MSG_NO" onclick="onNo"/>
   <dmf:button name="notoall" nlsid="MSG_NOTOALL" onclick="onNoToAll"/>
   <dmf:button name="continue" nlsid="MSG_CONTINUE" onclick="onContinue"/>
   <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
