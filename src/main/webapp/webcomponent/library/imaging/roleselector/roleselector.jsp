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
<p><dmf:button name="rolesSubmitButton" nlsid="MSG_ROLE_BUTTON" tooltipnlsid="MSG_ROLE_BUTTON_TIP" onclick="onSubmit"/> <dmf:button name="rolesCancelButton" nlsid="MSG_CANCEL_BUTTON" tooltipnlsid="MSG_CANCEL_BUTTON_TIP" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
