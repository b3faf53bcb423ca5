<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component backdetector (com.seldevia.web.formext.common.BackDetector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- drawn the first time (onNestToPending): the screen goes on to the component it holds; drawn again, as the browser's
     Back shows it (onDetectBackButton): it ends, telling its caller so --%>
<script type="text/javascript">
registerClientEventHandler(null, "onNestToPending", function() { postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onNestToPending"); });
registerClientEventHandler(null, "onDetectBackButton", function() { postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onDetectBackButton"); });
</script>
</dmf:form>
</body>
</html>
