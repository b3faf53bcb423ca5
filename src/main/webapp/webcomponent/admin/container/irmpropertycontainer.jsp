<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Components irmserverpropertycontainer and irmprofilepropertycontainer
     (com.seldevia.webcomponent.admin.container.AdminPropertyContainer), page "start": the server's or profile's info. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tabbar name="tabs"/></p>
<p><dmfx:containerinclude/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/>
<dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
</dmf:form>
</body>
</html>
