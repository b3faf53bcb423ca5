<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- insertlink (com.seldevia.webcomponent.library.richtext.InsertLink). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="address"/>
<dmf:hidden name="imagemode"/>
<dmf:checkbox name="newwindow"/>
<dmf:text name="title"/>
<dmf:requiredfieldvalidator name="titleValidator"/>
<dmf:requiredfieldvalidator name="titleValidator2"/>
<dmf:button name="onOk" nlsid="MSG_OK" onclick="onOk"/>
</dmf:form>
</body>
</html>
