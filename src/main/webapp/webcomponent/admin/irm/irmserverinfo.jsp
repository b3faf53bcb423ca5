<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component irmserverinfo (com.seldevia.webcomponent.admin.irm.IRMServerInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="serverobject"/></p>
<p><dmfx:docbaseattributevalue name="servername"/></p>
<p><dmf:password name="serviceuserpwd"/></p>
<p><dmf:label name="permissionset"/></p>
<p><dmf:label name="malformedurl"/></p>
<p><dmf:label name="badlookupsbo"/></p>
<p><dmfx:docbaseattributevalue name="webtopurl"/></p>
<p><dmfx:docbaseattributevalue name="userlookupsvc"/></p>
<p><dmf:button name="btn_onChangeACL" label="Change ACL" onclick="onChangeACL"/></p>
</dmf:form>
</body>
</html>
