<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- multiobjectsproperties (com.seldevia.webcomponent.library.properties.MultiObjectsProperties). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:tabbar name="tabs"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmfx:containerinclude/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
</dmf:form>
</body>
</html>
