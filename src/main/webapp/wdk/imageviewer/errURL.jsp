<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.util.SafeHTMLString" %><%--
  Error page of the image viewer (ImageViewerControl action URL "ErrURL", passed to the viewer with
  objectId): the viewer opens it when it cannot show the document.
--%><%
   String strObjectId = request.getParameter("objectId");
   if (strObjectId == null)
      strObjectId = "";
%><html>
<head><title>Viewer error</title></head>
<body>
<h1>Viewer error</h1>
<p>The viewer could not show the document <%= SafeHTMLString.escapeText(strObjectId) %>.</p>
</body>
</html>
