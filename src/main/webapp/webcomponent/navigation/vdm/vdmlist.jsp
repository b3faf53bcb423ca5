<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.control.docbase.VDMTreeGrid" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component vdmlist (com.seldevia.webcomponent.navigation.vdm.VDMList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<% String vdmId = ((VDMTreeGrid)((Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getControl("vdmgrid", VDMTreeGrid.class)).getVdmId(); %>
<%-- a row's check box selects its node for the menu bar's items (Tools › Virtual document: remove, reorder, ...) --%>
<dmfx:actionmultiselect name="multi">
<dmfx:vdmtreegrid name="vdmgrid">
  <%@ include file="/webcomponent/navigation/vdm/vdmtreegridrows.jspf" %>
</dmfx:vdmtreegrid>
</dmfx:actionmultiselect>
<%-- the document's changes: add the clipboard's items as its children, save (check in) or discard them --%>
<p><dmfx:actionlink name="addfromclipboard" action="addvirtualdocumentnodefromclipboard" nlsid="MSG_ADD_FROM_CLIPBOARD"><dmf:argument name="objectId" value="<%= vdmId %>"/><dmf:argument name="vdmRootObjectId" value="<%= vdmId %>"/></dmfx:actionlink>
<dmfx:actionlink name="savechanges" action="savechanges" nlsid="MSG_SAVE_CHANGES"><dmf:argument name="objectId" value="<%= vdmId %>"/></dmfx:actionlink></p>
<p><dmf:hidden name="vdmlist_backpath"/></p>
<p><dmfx:docbaselockicon name="lockicon"/></p>
<p><dmf:breadcrumb name="vdmlist_path" onclick="onClickVdmPath"/></p>
<p><dmf:label name="objectname"/></p>
<p><dmf:label name="versionlabel"/></p>
<p><dmf:label name="modifydate"/></p>
<p><dmf:dropdownlist name="vdmlist_labels" onselect="onDefaultBindingChanged"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<%-- the node chosen lies on another page of the grid (selectInVdmGrid: the page, the node's object and node ids): the grid
     shows that page with the node selected --%>
<script type="text/javascript">
registerClientEventHandler(null, "selectInVdmGrid", function(page, objectId, nodeId)
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onShowPageAndSelect", "page", page,
        "objectId", objectId, "nodeId", nodeId);
});
<%-- a change made (a child added, removed, moved): the list is drawn again from the stored document
     (onDefaultBindingChanged of the binding list reloads its root) --%>
function redrawVdmList()
{
    var list = g_serverForm.name.replace(/_\d+$/, "_vdmlist_labels_0");
    postServerEvent2(g_serverForm.name, null, list, g_serverForm.name, "onDefaultBindingChanged");
}
registerClientEventHandler(null, "ChangeMade", redrawVdmList);
</script>
<p><dmf:button name="btn_onClickColumnsPrefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
