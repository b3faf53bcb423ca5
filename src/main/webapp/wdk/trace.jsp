<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List, com.seldevia.debug.Trace, com.seldevia.web.util.SafeHTMLString" %><%
   // Trace page of TraceServlet: one check box "Opt<i>" per trace flag of the request attribute
   // "list" (the keys of com.seldevia.debug.TraceProp); posting the form sets the flags.
   List list = (List)request.getAttribute("list");
%><html>
<head><title>Trace</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/servlet/TraceServlet">
<table>
<% for (int i = 0; list != null && i < list.size(); i++) {
      String key = (String)list.get(i); %>
  <tr><td><input type="checkbox" name="Opt<%= i %>" value="true"<%= Trace.getTraceFieldValue(key) ? " checked" : "" %>></td>
      <td><%= SafeHTMLString.escapeText(key) %></td></tr>
<% } %>
</table>
<input type="submit" value="Apply">
</form>
</body>
</html>
