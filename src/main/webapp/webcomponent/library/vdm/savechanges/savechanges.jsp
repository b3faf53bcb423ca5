<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- savechanges (com.seldevia.webcomponent.library.vdm.savechanges.SaveChanges). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_PROMPT"/></p>
<dmf:panel name="includetimeoutpanel"></dmf:panel>
<%-- the check-ins are through (checkInCompleted): OK again closes the dialog (SaveChanges.onCommitChanges) --%>
<script type="text/javascript">
registerClientEventHandler(null, "checkInCompleted", function()
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onOk");
});
</script>
</dmf:form>
</body>
</html>
