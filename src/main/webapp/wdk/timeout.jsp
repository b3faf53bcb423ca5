<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Shown by the form processor (FormProcessorProp timeoutURL) when a page is posted after its
  HTTP session has ended.
--%><html>
<head><title>Session ended</title></head>
<body>
<h1>Session ended</h1>
<p>Your session has ended because it was not used for some time.</p>
<p><a href="<%= request.getContextPath() %>/component/main">Start again</a></p>
</body>
</html>
