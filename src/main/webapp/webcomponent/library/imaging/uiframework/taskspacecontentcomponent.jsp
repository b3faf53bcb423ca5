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
<%-- TaskSpace opened with an object (launchOpenItem: a document's id and type; launchFolder: a folder's; launchTaskOpenItem:
     a task's id, type and task manager): the navigation bar gets the item's tab (onOpenItem) and the object opens as an
     item of this work area (onUpdateItem), shown in its frame --%>
<script type="text/javascript">
function openItem(componentId, container, id, type)
{
    var nav = findFrame("navigation");
    if (nav != null && nav.g_serverForm != null)
        nav.postServerEvent2(nav.g_serverForm.name, null, null, nav.g_serverForm.name, "onOpenItem", "componentId", componentId,
            "container", container, "objectId", id, "type", type);
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onUpdateItem", "componentId", componentId,
        "container", container, "objectId", id, "type", type);
}
registerClientEventHandler(null, "launchOpenItem", function(id, type) { openItem("documentviewcomponent", "", id, type); });
registerClientEventHandler(null, "launchFolder", function(id, type) { openItem("folderview", "", id, type); });
registerClientEventHandler(null, "launchTaskOpenItem", function(id, type, taskmanagerId)
{
    openItem(taskmanagerId, "tstaskmgrcontainer", id, type);
});
</script>
<%-- the top bar's global search (its button calls oneBoxSearch of this frame): the role's search tab with the typed value --%>
<dmf:hidden name="oneboxsearch"/>
<script type="text/javascript">function oneBoxSearch(field, value, templateId) { return postServerEvent2("<%= content.getElementName() %>", null,
"<%= content.getControl("oneboxsearch").getElementName() %>", "<%= content.getElementName() %>", "onOneBoxSearch", field, value, "templateId", templateId); }</script>
</dmf:form>
</body>
</html>
