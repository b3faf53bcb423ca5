<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- jobprogressmonitor (com.seldevia.webcomponent.library.progress.JobProgressMonitor): the pages realtime,
     realtime-simple and start. The updater draws the job's progress into the bar and its step into the step label
     until the job is through; the page then sends onProgressComplete (Events.js), which returns to the caller. --%>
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
<p><dmf:label name="steplabel" id="steplabel"/></p>
<p><dmf:progressbar name="progressbar" id="progressbar"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<dmf:progressbarupdater name="progressbarupdater" progressbarid="progressbar" steplabelid="steplabel"/>
</dmf:form>
</body>
</html>
