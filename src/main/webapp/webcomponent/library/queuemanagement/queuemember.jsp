<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queuemember (com.seldevia.webcomponent.library.queuemanagement.QueueMember). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__CONTROL_GRID">
<dmf:datagridrow><td><dmf:label datafield="name"/></td><td><dmf:label datafield="member_nls"/></td>
<td><dmf:link name="remove" nlsid="MSG_REMOVE_MEMBER_LINK" onclick="onClickRemoveMemberLink"><dmf:argument name="name" datafield="name"/><dmf:argument name="is_group" datafield="is_group"/></dmf:link></td></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="addmember" nlsid="MSG_ADD_MEMBER" onclick="onAddMember"/>
</dmf:form>
</body>
</html>
