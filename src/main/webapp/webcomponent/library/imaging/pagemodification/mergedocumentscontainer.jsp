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
<p><dmi:listview name="listview" id="listview"/></p>
<p><dmfx:imageviewercontrol name="viewercontrol"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onMerge" label="Merge" onclick="onMerge"/></p>
<p><dmf:button name="btn_onLaunchMergeDocumentWizard" nlsid="MSG_LAUNCH_MERGE_DOCUMENT_WIZARD" onclick="onLaunchMergeDocumentWizard"/></p>
<p><dmf:button name="btn_onLaunchAddDocumentDialog" nlsid="MSG_LAUNCH_ADD_DOCUMENT_DIALOG" onclick="onLaunchAddDocumentDialog"/></p>
<p><dmf:button name="btn_onRemoveDocument" nlsid="MSG_REMOVE_DOCUMENT" onclick="onRemoveDocument"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<script type="text/javascript">
registerClientEventHandler(null, "launchMergeDocumentWizard", function(objectList)
{
    postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", "onLaunchMergeDocumentWizard", "objectList", objectList);
});
</script>
</dmf:form>
</body>
</html>
