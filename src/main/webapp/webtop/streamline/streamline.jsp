<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webtop.app.AppSessionContext" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component streamline: the streamline view of the main screen, its section (streamlineview unless
     configured otherwise). --%>
<html>
<head>
<dmf:webform/>
</head>
<body>
<dmf:form>
<iframe name="workarea" src="<%= Form.makeUrl(request, "/component/" + AppSessionContext.getDefaultSection(AppSessionContext.VIEW_STREAMLINE)) %>" width="100%" height="600" frameborder="0"></iframe>
</dmf:form>
</body>
</html>
