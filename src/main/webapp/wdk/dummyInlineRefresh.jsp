<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Page that the session timeout script of TimeoutHandler (its urlToRefresh) requests to keep the
  HTTP session alive: requesting a page of the session is all it takes. Nothing to show.
--%><html><head><title></title></head><body></body></html>
