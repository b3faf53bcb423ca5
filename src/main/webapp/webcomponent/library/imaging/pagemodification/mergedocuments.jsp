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
<%-- the merge itself: its container's Merge (onMerge) launches the wizard with the listed documents --%>
</dmf:form>
</body>
</html>
