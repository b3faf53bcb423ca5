<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roleselector (com.seldevia.webcomponent.library.imaging.roleselector.RoleSelector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:listbox name="rolesList"/></p>
<p><dmf:button name="btn_onSubmit" label="Submit" onclick="onSubmit"/></p>
<p><dmf:button name="btn_onCancel" label="Cancel" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
