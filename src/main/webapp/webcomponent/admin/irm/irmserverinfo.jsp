<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component irmserverinfo (com.seldevia.webcomponent.admin.irm.IRMServerInfo), page "start", in
     irmserverpropertycontainer (the server object): its name, service account password, URLs and permission set. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="serverobject"/>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmfx:docbaseattributevalue name="servername" object="serverobject" attribute="object_name"/></td></tr>
<tr><td><dmf:label nlsid="MSG_SERVICE_PASSWORD"/></td><td><dmf:password name="serviceuserpwd"/></td></tr>
<tr><td><dmf:label nlsid="MSG_WEBTOP_URL"/></td><td><dmfx:docbaseattributevalue name="webtopurl" object="serverobject" attribute="webtop_url"/>
  <dmf:label name="malformedurl"/></td></tr>
<tr><td><dmf:label nlsid="MSG_USER_LOOKUP_SERVICE"/></td><td><dmfx:docbaseattributevalue name="userlookupsvc" object="serverobject" attribute="user_lookup_service"/> <dmf:label name="badlookupsbo"/></td></tr>
<tr><td><dmf:label nlsid="MSG_PERMISSION_SET"/></td><td><dmf:label name="permissionset"/>
  <dmf:link name="btn_onChangeACL" nlsid="MSG_CHANGE_ACL" onclick="onChangeACL"/></td></tr>
</table>
</dmf:form>
</body>
</html>
