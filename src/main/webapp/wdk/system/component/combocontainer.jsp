<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component combocontainer (com.seldevia.web.formext.component.ComboContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:progressbar name="progressbar"/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/></p>
<p><dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
