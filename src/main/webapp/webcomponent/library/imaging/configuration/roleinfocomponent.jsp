<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roleinfocomponent (com.seldevia.webcomponent.library.imaging.configuration.RoleInfoComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="newrolename"><p><dmf:label nlsid="name"/>: <dmf:text name="roleName"/></p></dmf:panel>
<dmf:panel name="selectrole"><p><dmf:label nlsid="name"/>: <dmf:datadropdownlist name="selectroledropdown" onselect="onSelectRole"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p></dmf:panel>
<p><dmf:label nlsid="description"/>: <dmf:textarea name="roleDescription"/></p>
</dmf:form>
</body>
</html>
