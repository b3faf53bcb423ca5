<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.ArrayList, java.util.List, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %><%--
  Viewer window of an XForms image viewer shown as a pop-up (XFormsImageViewerControl(Tag).getUrl):
  objectId = the document, xforms_<attribute> = the viewer tag's attributes of the XForms element
  (provider, width, height, ...; popupLocation, XPos, YPos, reuse place the window), params = the
  viewer parameters as name||value|| pairs, reusepopupwindow. The document is shown in the image
  viewer control; the parameters go to it as arguments (ImageViewerControlTag maps the provider's
  parameter names onto the viewer's parameters).
--%><%
   String strObjectId = request.getParameter("objectId");
   List paramNames = new ArrayList();
   List paramValues = new ArrayList();
   String strParams = request.getParameter("params");
   if (strParams != null)
   {
      String[] parts = strParams.split("\\|\\|");
      for (int i = 0; i + 1 < parts.length; i += 2)
      {
         paramNames.add(parts[i]);
         paramValues.add(parts[i + 1]);
      }
   }
%><html>
<head>
<dmf:webform formclass="com.seldevia.web.form.Form"/>
<title><%= SafeHTMLString.escapeText(strObjectId) %></title>
</head>
<body>
<dmf:form>
<dmfx:imageviewercontrol name="imageviewer" objectId='<%= strObjectId %>' provider='<%= request.getParameter("xforms_provider") %>'
   width='<%= request.getParameter("xforms_width") %>' height='<%= request.getParameter("xforms_height") %>'>
<% for (int i = 0; i < paramNames.size(); i++) { %><dmf:argument name='<%= (String)paramNames.get(i) %>' value='<%= (String)paramValues.get(i) %>'/><% } %>
</dmfx:imageviewercontrol>
</dmf:form>
</body>
</html>
