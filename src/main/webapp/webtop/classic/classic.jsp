<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webtop.app.AppSessionContext" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component classic: the classic view of the main screen, the browser tree (opened at the view's
     section, its entry node) beside the content list. --%>
<html>
<head>
<dmf:webform/>
</head>
<body>
<dmf:form>
<table width="100%"><tr>
<td width="25%" valign="top"><iframe name="browser" src="<%= Form.makeUrl(request, "/component/browsertree?entryNode=" + AppSessionContext.getDefaultSection(AppSessionContext.VIEW_CLASSIC)) %>" width="100%" height="600" frameborder="0"></iframe></td>
<td valign="top"><iframe name="workarea" src="<%= Form.makeUrl(request, "/component/objectlist") %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr></table>
</dmf:form>
</body>
</html>
