<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" import="com.seldevia.web.util.SafeHTMLString" %><%
   // Logout page of LogoutAction (which has already reset the automatic login and marked the
   // session with isUserLogout): ends the HTTP session, which releases the repository sessions
   // bound to it, and sends the browser to the home URL in __dmfUrl (about:blank when none).
   String strUrl = request.getParameter("__dmfUrl");
   if (strUrl == null || strUrl.length() == 0)
      strUrl = "about:blank";
   HttpSession httpSession = request.getSession(false);
   if (httpSession != null)
      httpSession.invalidate();
%><html>
<head>
<meta http-equiv="refresh" content="0;url=<%= SafeHTMLString.escapeAttribute(strUrl) %>">
<script type="text/javascript">window.location.replace('<%= SafeHTMLString.escapeScriptLiteral(strUrl) %>');</script>
</head>
<body><a href="<%= SafeHTMLString.escapeAttribute(strUrl) %>"><%= SafeHTMLString.escapeText(strUrl) %></a></body>
</html>
