<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.util.SafeHTMLString" %><%
   // Return page of the form processor (ReturnOperation, ReturnJumpOperation): the nested form has
   // returned (its return listener ran and it is closed) and its caller is again the current form;
   // the processor includes this page with __dmfDepth (the depth of the form returned to) and
   // __dmfUrl (the caller's URL with its request id). The browser is sent there and the caller
   // renders. __dmfRefreshParentWindow=never only matters for a nested form shown in a window of its
   // own, which this application does not open (modal pop-ups are off): the caller shares the window.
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
