<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacecontentcomponent (com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent),
     page "start": the work area, showing the component of the selected tab or open item in a frame. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   TaskSpaceContentComponent content = (TaskSpaceContentComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String src = content.getCurrentComponentSource();
%>
<% if (src != null && src.length() > 0) { %>
<iframe name="<%= content.getCurrentFrameId() %>" id="<%= content.getCurrentFrameId() %>" src="<%= Form.makeUrl(request, src) %>" width="100%" height="600" frameborder="0"></iframe>
<% } %>
<dmf:button name="btn_onRemoveAllOpenItems" nlsid="MSG_CLOSE" onclick="onRemoveAllOpenItems"/>
<%-- the top bar's global search (its button calls oneBoxSearch of this frame): the role's search tab with the typed value --%>
<dmf:hidden name="oneboxsearch"/>
<script type="text/javascript">function oneBoxSearch(field, value, templateId) { return postServerEvent2("<%= content.getElementName() %>", null,
"<%= content.getControl("oneboxsearch").getElementName() %>", "<%= content.getElementName() %>", "onOneBoxSearch", field, value, "templateId", templateId); }</script>
</dmf:form>
</body>
</html>
