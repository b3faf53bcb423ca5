<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformspreviewcomponent (com.seldevia.webcomponent.xforms.preview.XFormsPreviewComponent), page "start":
     the form of the object it is given (objectId, templateId), read only; without an object (the folder tab's preview
     frame before an object is chosen) the frame stays empty. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% String previewObjectId = ((Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getInitArgs().get("objectId");
   if (previewObjectId != null && previewObjectId.length() > 0) { %>
<dmfx:xforms name="xform1"/>
<% } %>
</dmf:form>
</body>
</html>
