<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- startcomments (com.seldevia.webcomponent.library.workflow.comments.StartComments). --%>
<%@ page import="com.seldevia.webcomponent.library.workflow.comments.StartComments" %>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- one comment list per package (nextComment sets up the controls of the package, named with its index) --%>
<% StartComments comments = (StartComments)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   while (comments.nextComment()) { String i = comments.iterationId(); %>
<%@ include file="/webcomponent/library/workflow/comments/commentlist.jspf" %>
<p><dmf:panel name='<%= "__ADD_PANEL_CONTROL_NAME" + i %>'><dmfx:actionlink name='<%= "__ADD_LINK_CONTROL_NAME" + i %>' action="editstartnote" nlsid="MSG_ADD_NOTE"><dmf:argument name="operationType" value="add"/><dmfx:argument name="packageName" contextvalue="packageName"/><dmfx:argument name="processId" contextvalue="processId"/></dmfx:actionlink></dmf:panel>
<dmf:panel name='<%= "__EDIT_PANEL_CONTROL_NAME" + i %>'><dmfx:actionlink name='<%= "__EDIT_LINK_CONTROL_NAME" + i %>' action="editstartnote" nlsid="MSG_EDIT_NOTE"><dmf:argument name="operationType" value="edit"/><dmfx:argument name="packageName" contextvalue="packageName"/><dmfx:argument name="processId" contextvalue="processId"/></dmfx:actionlink></dmf:panel>
<dmf:panel name='<%= "__REMOVE_PANEL_CONTROL_NAME" + i %>'><dmf:button name='<%= "__REMOVE_BUTTON_CONTROL_NAME" + i %>' nlsid="MSG_REMOVE_NOTE" onclick="onRemoveNote"><dmfx:argument name="packageName" contextvalue="packageName"/></dmf:button></dmf:panel></p>
<dmf:panel name='<%= "__COMMENT_DIVIDER_PANEL_CONTROL_NAME" + i %>'><hr/></dmf:panel>
<% } %>
</dmf:form>
</body>
</html>
