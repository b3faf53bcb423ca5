<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.util.SafeHTMLString" %><%
   // Sends the browser on to the page of a form (the form processor includes this page with the
   // target in __dmfUrl); a keep-fresh reload names its browser window by __dmfFreshClient instead,
   // whose current page the form tag keeps in the session under __dmfRenderUrl<client id>.
   String strUrl = request.getParameter("__dmfUrl");
   if (strUrl == null || strUrl.length() == 0)
   {
      String strClientId = request.getParameter("__dmfFreshClient");
      if (strClientId != null && session != null)
         strUrl = (String)session.getAttribute("__dmfRenderUrl" + strClientId);
   }
   if (strUrl == null || strUrl.length() == 0)
      strUrl = request.getContextPath() + "/";
%><html>
<head>
<meta http-equiv="refresh" content="0;url=<%= SafeHTMLString.escapeAttribute(strUrl) %>">
<script type="text/javascript">window.location.replace('<%= SafeHTMLString.escapeScriptLiteral(strUrl) %>');</script>
</head>
<body><a href="<%= SafeHTMLString.escapeAttribute(strUrl) %>"><%= SafeHTMLString.escapeText(strUrl) %></a></body>
</html>
