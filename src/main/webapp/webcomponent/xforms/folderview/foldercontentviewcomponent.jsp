<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%@ page import="com.seldevia.webcomponent.xforms.folderview.FolderContentViewComponent" %>
<%-- Component foldercontentviewcomponent (com.seldevia.webcomponent.xforms.folderview.FolderContentViewComponent), page
     "start": the path of the folder (a part of it shows that folder), the tab's actions on the folder, and the folder
     content form, whose list opens a folder in place and a document in its view. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="folderview_path" onclick="onClickFolderPath"/></p>
<dmf:hidden name="folderPath"/><dmf:hidden name="folderId"/>
<dmf:panel name="btnActionsPanel"><p style="display:flex;justify-content:flex-end"><dmi:actionbuttonpanel name='<%= ((FolderContentViewComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getActionButtonPanelUniqueIdentifier() %>'/></p></dmf:panel>
<dmfx:xforms name="xform1"/>
<%-- a document opened as an open item (its document view, the view action's OpenItemRedirectActionExecution; openItem:
     its frame source): the work area's frame shows it, as the navigation bar's openItem does, and the navigation bar,
     which took the item (onOpenItem), is drawn again with the item's tab (onOpenItemActivityRender) --%>
<script type="text/javascript">
registerClientEventHandler(null, "openItem", function(src)
{
    var nav = findFrame("navigation");
    if (nav != null && nav.g_clientEventHandlers != null && nav.g_clientEventHandlers["openItem"] != null)
    {
        nav.g_clientEventHandlers["openItem"][0](src);
        nav.postServerEvent2(nav.g_serverForm.name, null, null, nav.g_serverForm.name, "onOpenItemActivityRender");
    }
});
</script>
</dmf:form>
</body>
</html>
