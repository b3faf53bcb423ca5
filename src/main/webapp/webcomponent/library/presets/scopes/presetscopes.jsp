<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.webcomponent.library.presets.scopes.PresetScopes, java.util.Iterator" %>
<%-- presetscopes (com.seldevia.webcomponent.library.presets.scopes.PresetScopes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="invalidNameWarning" nlsid="MSG_INVALID_NAME"/>
<dmf:textarea name="presetPackageDesc"/>
<dmf:text name="presetPackageName"/>
<%-- the scope editors named in preset_scope_editors, each included under its component id --%>
<%
   PresetScopes presetScopes = (PresetScopes)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   for (Iterator it = presetScopes.getIncludedComponents().iterator(); it.hasNext(); )
   {
      String editorName = (String)it.next();
%>
<dmfx:componentinclude name="<%= editorName %>" component="<%= editorName %>"/>
<% } %>
</dmf:form>
</body>
</html>
