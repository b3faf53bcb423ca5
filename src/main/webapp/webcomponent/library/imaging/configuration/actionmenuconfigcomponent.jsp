<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component actionmenuconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.ActionMenuConfigComponent),
     page "start": the menu's id, label and description and the object type it is the menu of (onScopeSelected). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="pnlErrorMsg"><p><dmf:label name="lblErrorMsg"/></p></dmf:panel>
<table>
<tr><td><dmf:label nlsid="MSG_MENU_ID"/></td><td><dmf:text name="txtMenuId"/></td></tr>
<tr><td><dmf:label nlsid="MSG_MENU_LABEL"/></td><td><dmf:text name="txtMenuLabel"/></td></tr>
<tr><td><dmf:label nlsid="MSG_MENU_DESC"/></td><td><dmf:textarea name="txtMenuDesc"/></td></tr>
<tr><td valign="top"><dmf:label nlsid="MSG_LABEL_MENU_SCOPE"/></td><td><dmf:listbox name="lstScopeList" size="4" onselect="onScopeSelected"/></td></tr>
</table>
</dmf:form>
</body>
</html>
