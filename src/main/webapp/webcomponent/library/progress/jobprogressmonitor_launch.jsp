<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- jobprogressmonitor (com.seldevia.webcomponent.library.progress.JobProgressMonitor): the page launch, shown
     while the job is held. Once the form is set up, the page raises onLaunchProgress itself, which runs the job and
     shows the progress page. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
<script type="text/javascript">
setTimeout(function() { postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, 'onLaunchProgress'); }, 10);
</script>
</body>
</html>
