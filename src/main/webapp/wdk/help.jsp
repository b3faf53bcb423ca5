<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.util.Help" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- The help of a screen (Component.fireSetHelpURL sends this page with the screen's help context id, from
     HelpService.properties HelpUrl): the help form finds the help page in component[id=help-index], and the
     window goes there. --%>
<html>
<head>
<dmf:webform formclass="com.seldevia.web.util.Help"/>
<% Help help = (Help)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<script type="text/javascript">window.location.replace('<%=help.getHelpURL()%>');</script>
</head>
<body>
</body>
</html>
