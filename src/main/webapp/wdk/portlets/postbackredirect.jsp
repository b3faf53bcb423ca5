<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Enumeration, com.seldevia.web.util.SafeHTMLString" %><%
   // Postback page of a portlet (Jsr168Environment.encodeURL, target type "action_get"): an applet
   // of the form sends its server event here (PostServerEvent: request id, handler, action, ...)
   // with _dmfpostbacktourl = the portlet's action URL and __dmfServletPath = the form's servlet
   // path. The event is carried on to the portlet: its parameters, all but _dmfpostbacktourl, are
   // posted to the action URL.
   String strActionUrl = request.getParameter("_dmfpostbacktourl");
   if (strActionUrl == null || strActionUrl.length() == 0)
      strActionUrl = request.getContextPath() + "/";
%><html>
<head><title></title></head>
<body onload="document.forms[0].submit();">
<form method="post" action="<%= SafeHTMLString.escapeAttribute(strActionUrl) %>">
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); ) {
      String name = (String)names.nextElement();
      if (name.equals("_dmfpostbacktourl"))
         continue;
      String[] values = request.getParameterValues(name);
      for (int i = 0; values != null && i < values.length; i++) { %>
<input type="hidden" name="<%= SafeHTMLString.escapeAttribute(name) %>" value="<%= SafeHTMLString.escapeAttribute(values[i]) %>">
<%    }
   } %>
<noscript><input type="submit"></noscript>
</form>
</body>
</html>
