<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%-- Component mergedocumentscontainer (com.seldevia.webcomponent.library.imaging.pagemodification.MergeDocumentsContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<dmfx:viewerframework/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btnPrint" nlsid="MSG_BTN_PRINT"/></p>
<%-- the documents in the order they are merged: the list's Add and Remove add and remove them at the server too --%>
<p><dmi:listview name="listview" id="listview" additem="addMergeDocument" removeitem="removeMergeDocument"/></p>
<p><dmfx:imageviewercontrol name="viewercontrol"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onLaunchAddDocumentDialog" nlsid="MSG_LAUNCH_ADD_DOCUMENT_DIALOG" onclick="onLaunchAddDocumentDialog"/>
<dmf:button name="btn_onRemoveDocument" nlsid="MSG_REMOVE_DOCUMENT" onclick="removeSelectedDocument" runatclient="true"/></p>
<%-- OK, labelled Merge (MergeDocumentsContainer.getString), asks for the merged document (onMerge) --%>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onMerge"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<script type="text/javascript">
function addMergeDocument(listId)
{
    postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", "onLaunchAddDocumentDialog");
}
function removeMergeDocument(listId, objectId)
{
    postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", "onRemoveDocument", "objectId", objectId);
}
function removeSelectedDocument(obj)
{
    var objectId = DocumentListView.getList("listview").deleteSelectedRow();
    if (objectId != null)
        removeMergeDocument("listview", objectId);
}
registerClientEventHandler(null, "launchMergeDocumentWizard", function(objectList)
{
    postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", "onLaunchMergeDocumentWizard", "objectList", objectList);
});
</script>
</dmf:form>
</body>
</html>
