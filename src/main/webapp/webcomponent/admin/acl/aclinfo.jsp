<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component aclinfo (com.seldevia.webcomponent.admin.acl.AclInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="acldocbaseobject"/></p>
<p><dmfx:docbaseattributevalue name="aclname" object="acldocbaseobject" attribute="object_name"/></p>
<p><dmf:dropdownlist name="ownerdropdown"/></p>
<p><dmf:label name="aclowner"/></p>
<p><dmf:label name="ownerlabel"/></p>
<p><dmf:label name="classlabel"/></p>
<p><dmf:dropdownlist name="aclclasslist"/></p>
<p><dmf:label name="globallabel"/></p>
<p><dmf:checkbox name="aclgloballymanaged"/></p>
</dmf:form>
</body>
</html>
