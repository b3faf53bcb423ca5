<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component irmprofileinfo (com.seldevia.webcomponent.admin.irm.IRMProfileInfo), page "start", in
     irmprofilepropertycontainer (the profile object): its name, its server (the class's server query) and permission set. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="profileobject"/>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmfx:docbaseattributevalue name="profilename" object="profileobject" attribute="object_name"/></td></tr>
<tr><td><dmf:label nlsid="MSG_SERVER"/></td><td><dmf:datadropdownlist name="servernamelist"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_PERMISSION_SET"/></td><td><dmf:label name="permissionset"/>
  <dmf:link name="btn_onChangeACL" nlsid="MSG_CHANGE_ACL" onclick="onChangeACL"/></td></tr>
</table>
</dmf:form>
</body>
</html>
