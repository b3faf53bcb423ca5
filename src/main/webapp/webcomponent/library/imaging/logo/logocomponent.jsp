<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.webcomponent.library.imaging.logo.LogoComponent" %>
<%-- Component logocomponent (com.seldevia.webcomponent.library.imaging.logo.LogoComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body style="margin:0">
<dmf:form>
<%-- the logo of the application's top bar configuration, where it names one --%>
<% LogoComponent logo = (LogoComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   if (logo.getLogoSource() != null && logo.getLogoSource().length() > 0) { %>
<dmf:image name="logo" src="<%= logo.getLogoSource() %>"/>
<% } %>
</dmf:form>
</body>
</html>
