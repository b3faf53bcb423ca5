<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.menubar.MenuBar" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- menubar (com.seldevia.webcomponent.library.menubar.MenuBar): one menu per menu configuration id
     (the component's menuconfigids, else MenuBar's defaults); the header and footer panels show in
     accessible mode only. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="accessheaderpanel">
<h1><dmf:label name="title_label"/></h1>
<dmf:label name="title_label_window"/>
<dmfx:docbaseicon name="icon"/> <dmf:label name="object_name"/> <dmf:label name="r_object_type"/> <dmf:label name="a_content_type"/>
</dmf:panel>
<dmf:panel name="accessheaderlinkspanel"><dmf:bookmarklink name="bookmark"/></dmf:panel>
<dmf:image name="farleftimg"/>
<dmf:menugroup name="menugroup">
<%
   Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String[] menuConfigIds = MenuBar.retrieveMenuConfigIds(form);
   for (int i = 0; i < menuConfigIds.length; i++)
   {
%>
<dmfx:menuconfig name="<%= menuConfigIds[i] %>" id="<%= menuConfigIds[i] %>"/>
<% } %>
</dmf:menugroup>
<dmf:image name="farrightimg"/>
<dmf:panel name="accessfooterpanel">
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
</dmf:panel>
</dmf:form>
</body>
</html>
