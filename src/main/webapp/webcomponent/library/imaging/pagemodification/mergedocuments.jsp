<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component mergedocuments (com.seldevia.webcomponent.library.imaging.pagemodification.MergeDocumentsComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onLaunchMergeDocumentWizard" nlsid="MSG_LAUNCH_MERGE_DOCUMENT_WIZARD" onclick="onLaunchMergeDocumentWizard"/></p>
</dmf:form>
</body>
</html>
