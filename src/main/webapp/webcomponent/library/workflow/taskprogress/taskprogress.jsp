<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- taskprogress (com.seldevia.webcomponent.library.workflow.taskprogress.TaskProgress). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the workflow's history of the open task (the task manager container's objectId) --%>
<dmfx:componentinclude name="taskhistory" component="taskhistory"><dmfx:argument name="objectId" contextvalue="objectId"/></dmfx:componentinclude>

</dmf:form>
</body>
</html>
