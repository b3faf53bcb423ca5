<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- jobprogressmonitor (com.seldevia.webcomponent.library.progress.JobProgressMonitor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the job's name, its step and its progress --%>
<p><dmf:label name="jobname"/></p>
<p><dmf:label name="steplabel"/></p>
<p><dmf:progressbarupdater name="progressbarupdater"/></p>
<dmf:button name="onCancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="onLaunchProgress" nlsid="MSG_LAUNCH_PROGRESS" onclick="onLaunchProgress"/>
<dmf:button name="onProgressComplete" nlsid="MSG_PROGRESS_COMPLETE" onclick="onProgressComplete"/>
</dmf:form>
</body>
</html>
