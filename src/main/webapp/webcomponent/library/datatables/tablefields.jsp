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
<p><dmf:button name="addfield" nlsid="MSG_ADD_FIELD" onclick="onAddField"/> <dmf:button name="removefield" nlsid="MSG_REMOVE_FIELD" onclick="onRemoveField"/> <dmf:button name="addmember" nlsid="MSG_ADD_MEMBER" onclick="onAddMember"/> <dmf:button name="chooselifecycle" nlsid="MSG_CHOOSE_LIFECYCLE" onclick="onChooseLifecycle"/> <dmf:button name="clearlifecycle" nlsid="MSG_CLEAR_LIFECYCLE" onclick="onClearLifecycle"/></p>
</dmf:form>
</body>
</html>
