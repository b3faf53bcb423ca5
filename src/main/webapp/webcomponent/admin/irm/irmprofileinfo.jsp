<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component irmprofileinfo (com.seldevia.webcomponent.admin.irm.IRMProfileInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="profileobject"/></p>
<p><dmfx:docbaseattributevalue name="profilename"/></p>
<p><dmf:datadropdownlist name="servernamelist"/></p>
<p><dmf:label name="permissionset"/></p>
<p><dmf:button name="btn_onChangeACL" label="Change ACL" onclick="onChangeACL"/></p>
</dmf:form>
</body>
</html>
