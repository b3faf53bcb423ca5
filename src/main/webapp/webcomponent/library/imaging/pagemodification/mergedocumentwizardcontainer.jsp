<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component mergedocumentwizardcontainer (com.seldevia.webcomponent.library.imaging.pagemodification.MergeDocumentWizardContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="title"/></p>
<dmfx:containerinclude/>
<%-- OK returns the merge choices (onMergeDocuments), which the merge documents component merges with --%>
<p><dmf:button name="ok" nlsid="MSG_MERGE_DOCUMENTS" onclick="onMergeDocuments"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
