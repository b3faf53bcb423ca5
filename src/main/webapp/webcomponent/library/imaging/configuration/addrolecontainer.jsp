<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component addrolecontainer (com.seldevia.webcomponent.library.imaging.configuration.AddRoleContainer), page "start": the tabs of the
     role (its name and description, tabs, search, forms, folder view, menus), Next/Previous between them, Finish saving the
     role once each tab was visited. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tabbar name="tabs"/></p>
<p><dmf:label name="errormsglbl"/></p>
<p><dmf:panel name="infopanel"><dmfx:docbaseicon name="objecticon"/></dmf:panel></p>
<dmfx:containerinclude/>
<p><dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV" onclick="onPrevComponent"/> <dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT" onclick="onNextComponent"/></p>
<p><dmf:button name="ok" nlsid="MSG_FINISH" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
