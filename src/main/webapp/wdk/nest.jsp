<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.util.SafeHTMLString" %><%
   // Nest page of the form processor (NestOperation): the nested form is built, bound to its caller
   // and set as the current form of the window; the processor includes this page with __dmfDepth
   // (the nesting depth) and __dmfUrl (the nested form's URL with its request id, which the
   // processor has marked as redirected). The browser is sent there and the nested form renders.
   String strUrl = request.getParameter("__dmfUrl");
   if (strUrl == null || strUrl.length() == 0)
      strUrl = request.getContextPath() + "/";
%><html>
<head>
<meta http-equiv="refresh" content="0;url=<%= SafeHTMLString.escapeAttribute(strUrl) %>">
<script type="text/javascript">window.location.replace('<%= SafeHTMLString.escapeScriptLiteral(strUrl) %>');</script>
</head>
<body><a href="<%= SafeHTMLString.escapeAttribute(strUrl) %>"><%= SafeHTMLString.escapeText(strUrl) %></a></body>
</html>
