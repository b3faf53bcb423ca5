<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component mergedocumentconfirmation (com.seldevia.webcomponent.library.imaging.pagemodification.MergeDocumentConfirmation), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="ctrl_deleteoriginals" group="ctrl_originals_group" nlsid="MSG_CTRL_DELETEORIGINALS"/></p>
<p><dmf:radio name="ctrl_keeporiginals" group="ctrl_originals_group" nlsid="MSG_CTRL_KEEPORIGINALS"/></p>
<p><dmf:radio name="ctrl_copymetadata" group="ctrl_copymetadata_group" nlsid="MSG_CTRL_COPYMETADATA"/></p>
<p><dmf:label nlsid="MSG_OBJECT_NAME"/> <dmf:text name="ctrl_objectname"/></p>
<p><dmf:label nlsid="MSG_FOLDER_NAME"/> <dmf:text name="ctrl_foldername"/>
<dmf:button name="btn_onLaunchSelectionDialog" nlsid="MSG_LAUNCH_SELECTION_DIALOG" onclick="onLaunchSelectionDialog"/></p>
<p><dmf:label nlsid="MSG_OBJECT_TYPE"/> <dmf:datadropdownlist name="ctrl_objecttype"><dmf:dataoptionlist><dmf:option datafield="object_type" labeldatafield="object_type_label"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label name="ctrl_errorfield"/></p>
<p><dmf:label nlsid="MSG_COMMENTS"/> <dmf:text name="ctrl_comments"/></p>
</dmf:form>
</body>
</html>
