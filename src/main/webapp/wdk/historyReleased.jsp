<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Shown by the form processor (FormProcessorProp historyReleasedURL) when a page is asked for
     whose form is no longer kept in the session (e.g. after going back many pages). --%>
<html>
<head>
<dmf:webform formclass="com.seldevia.web.form.Form"/>
<title>Page no longer available</title>
</head>
<body>
<dmf:form>
<h1>Page no longer available</h1>
<p>The page you asked for is no longer available.</p>
<p><a href="<%= request.getContextPath() %>/component/main">Start again</a></p>
</dmf:form>
</body>
</html>
