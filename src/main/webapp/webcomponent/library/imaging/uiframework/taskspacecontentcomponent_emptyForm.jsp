<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacecontentcomponent, page "emptyForm": the work area without a selected item. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%-- the one-box search (updateComponent, src: the search tab's screen with the query) is shown in the work area --%>
<script type="text/javascript">
registerClientEventHandler(null, "updateComponent", function(src) { window.location.href = src; });
</script>
</dmf:form>
</body>
</html>
