<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component foldertreeviewcomponent (com.seldevia.webcomponent.xforms.folderview.FolderTreeViewComponent), page
     "start": the folder tree below the tab's folder. A node chosen in it (onNodeSelected: the object id and type)
     shows that folder in the content frame (its onRefreshFolderContent) and the data frame of the tab (frames named folderContent_<tab>,
     folderData_<tab> beside this one, folderTree_<tab>). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmi:foldertreecontrol name="FolderTreeView" onclick="onclickTree" onexpand="onexpandTree"/>
<script type="text/javascript">
registerClientEventHandler(null, "onNodeSelected", function(id, type)
{
    var tab = window.name.substring(window.name.indexOf("_") + 1);
    var args = "?__dmfRefreshFrame=true&objectId=" + encodeURIComponent(id);
    var content = parent.frames["folderContent_" + tab];
    if (content != null && content.g_serverForm != null)
    {
        var f = content.g_serverForm.name, i = f.lastIndexOf("_");
        content.postServerEvent(null, f.substring(0, i) + "_folderview_path" + f.substring(i), f, "onRefreshFolderContent", "objectId", id);
    }
    var data = parent.frames["folderData_" + tab];
    if (data != null)
        data.location.href = getContextPath() + "/component/foldermetadatacomponent" + args + "&__dmfFrameId=folderData_" + tab;
});
<%-- the content frame opened a folder (SYNC_FOLDER_TREE_NODE: its id, or the ids of its path below the tree's root) or
     changed the folders (RELOAD_FOLDER_TREE): the tree selects that node, or draws its nodes again --%>
registerClientEventHandler(null, "SYNC_FOLDER_TREE_NODE", function(id)
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "refreshTreeFromId", "objectId", id);
});
registerClientEventHandler(null, "RELOAD_FOLDER_TREE", function()
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "reloadTree");
});
</script>
</dmf:form>
</body>
</html>
