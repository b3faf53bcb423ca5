<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Empty page that the UCF client (applet InitConnection) requests with __dmfUcfClientId=<its id>:
  the request listener SessionInitListener, which handles requests of JSP pages, registers the id
  with the HTTP session given by ;jsessionid=. The page itself has nothing to show.
--%><html><head><title></title></head><body></body></html>
