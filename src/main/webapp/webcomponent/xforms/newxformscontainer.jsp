<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component newxformscontainer (com.seldevia.webcomponent.xforms.NewXFormsContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:label name="title"/></p>
<p><dmf:button name="next" onclick="onNext" nlsid="MSG_NEXT"/></p>
<p><dmf:button name="prev" onclick="onPrev" nlsid="MSG_PREV"/></p>
<p><dmf:button name="close" onclick="onClose" nlsid="MSG_CLOSE"/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/></p>
<p><dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
</dmf:form>
</body>
</html>
