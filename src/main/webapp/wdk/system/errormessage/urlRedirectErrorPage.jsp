<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.util.SafeHTMLString" %><%--
  Error page of TrustedDomainUtil.getErrorPage (application.trusted-domains.error-page, this page by
  default): the browser was to be sent to the URL in __dmfUrl, whose host is not a trusted domain
  of the application, so it is not followed.
--%><%
   String strUrl = request.getParameter("__dmfUrl");
   if (strUrl == null)
      strUrl = "";
%><html>
<head><title>Redirect refused</title></head>
<body>
<h1>Redirect refused</h1>
<p>The page tried to send you to an address outside the trusted domains of this application:</p>
<p><%= SafeHTMLString.escapeText(strUrl) %></p>
<p>The address has not been opened.</p>
</body>
</html>
