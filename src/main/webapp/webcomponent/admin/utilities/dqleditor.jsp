<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.admin.utilities.DqlEditor" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component dqleditor (com.seldevia.webcomponent.admin.utilities.DqlEditor), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   DqlEditor editor = (DqlEditor)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   int columnCount = editor.getAttributeCount();
%>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:textarea name="txtDQL" cols="80" rows="6"/></p>
<dmf:panel name="sqlpanel"><p><dmf:checkbox name="sqlcheckbox" nlsid="MSG_SHOW_SQL"/></p></dmf:panel>
<p><dmf:button name="btn_onClickExecute" nlsid="MSG_EXECUTE" onclick="onClickExecute"/></p>
<dmf:panel name="errorpanel"><p class="error"><dmf:label name="errorlabel"/></p></dmf:panel>
<dmf:panel name="outputpanel"><p><dmf:label name="outputlabel"/></p></dmf:panel>
<dmf:panel name="resultspanel">
<dmf:datagrid name="controlgrid" paged="true">
<tr><% for (int i = 0; i < columnCount; i++) { %><th><dmf:label label="<%= editor.getColumnLabel(i) %>"/></th><% } %></tr>
<dmf:datagridrow>
<% for (int i = 0; i < columnCount; i++) { %><td><dmf:label datafield="<%= editor.getColumnLabel(i) %>"/></td><% } %>
</dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ROWS_AFFECTED"/></td></dmf:nodatarow>
<tr><td colspan="<%= Math.max(columnCount, 1) %>"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:panel>
<dmf:panel name="sqlresultpanel"><p><dmf:textarea name="sqlresult" cols="80" rows="4"/></p></dmf:panel>
</dmf:form>
</body>
</html>
