<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.imaging.workflow.TaskBrowser" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskbrowser (com.seldevia.webcomponent.library.imaging.workflow.TaskBrowser), page "start":
     the tasks tab, the task tree (when shown) beside the user's task list. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   TaskBrowser browser = (TaskBrowser)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
%>
<table width="100%"><tr>
<% if (browser.isShowTree()) { %>
<td width="25%" valign="top"><iframe name="tasktree" src="<%= Form.makeUrl(request, "/component/taskbrowsertreecomponent" + browser.getTreeUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
<% } %>
<td valign="top"><iframe name="tasklist" src="<%= Form.makeUrl(request, "/component/usertasklist" + browser.getComponentUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr></table>
</dmf:form>
</body>
</html>
