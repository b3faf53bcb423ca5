<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.ArrayList, java.util.List, javax.servlet.ServletRequestWrapper, com.seldevia.web.env.IncludedHttpServletRequestWrapper, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %><%--
  Viewer window of an XForms image viewer shown as a pop-up (XFormsImageViewerControl(Tag).getUrl):
  objectId = the document, xforms_<attribute> = the viewer tag's attributes of the XForms element
  (provider, width, height, ...; popupLocation, XPos, YPos, reuse place the window), params = the
  viewer parameters as name||value|| pairs, reusepopupwindow. The document is shown in the image
  viewer control; the parameters go to it as arguments (ImageViewerControlTag maps the provider's
  parameter names onto the viewer's parameters).
--%><%
   // The window opens this page directly; the form processor answers that first request by
   // sending the browser to the page's render URL with the page's query appended
   // (FormProcessor.getFormRedirectUrl), but the request wrapper only reports the query of an
   // include, so the window's query is handed to it here (as FormProcessor.redirect does for
   // includes) to reach the render request.
   if (request.getParameter("__dmfRequestId") == null && request instanceof IncludedHttpServletRequestWrapper)
      ((IncludedHttpServletRequestWrapper)request).setIncludedQueryString(
         ((HttpServletRequest)((ServletRequestWrapper)request).getRequest()).getQueryString());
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
<dmfx:viewerframework/>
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
