<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component addrolecontainer (com.seldevia.webcomponent.library.imaging.configuration.AddRoleContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="roleName"/></p>
<p><dmf:datadropdownlist name="selectroledropdown"/></p>
<p><dmf:textarea name="roleDescription"/></p>
<p><dmf:hidden name="isAssigntabCurrent"/></p>
<p><dmf:hidden name="isAssigntabUpdated"/></p>
<p><dmf:hidden name="isGlobalsearchCurrent"/></p>
<p><dmf:label name="errormsglbl"/></p>
<p><dmf:tabbar name="tabs"/></p>
<p><dmf:panel name="infopanel"></dmf:panel></p>
<p><dmfx:docbaseicon name="objecticon"/></p>
<p><dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT"/></p>
<p><dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
