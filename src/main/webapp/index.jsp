<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
   // Welcome page of the application root (web.xml): the application starts at its main screen,
   // which asks for the login first.
   response.sendRedirect(request.getContextPath() + "/component/main");
%>
