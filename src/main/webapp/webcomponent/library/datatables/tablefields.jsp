<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component tablefields (com.seldevia.webcomponent.library.datatables.TableFields), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="addfield" nlsid="MSG_ADDFIELD" onclick="onAddField"/> <dmf:button name="removefield" nlsid="MSG_REMOVEFIELD" onclick="onRemoveField"/> <dmf:button name="addmember" nlsid="MSG_ADDMEMBER" onclick="onAddMember"/> <dmf:button name="chooselifecycle" nlsid="MSG_CHOOSELIFECYCLE" onclick="onChooseLifecycle"/> <dmf:button name="clearlifecycle" nlsid="MSG_CLEARLIFECYCLE" onclick="onClearLifecycle"/></p>
</dmf:form>
</body>
</html>
