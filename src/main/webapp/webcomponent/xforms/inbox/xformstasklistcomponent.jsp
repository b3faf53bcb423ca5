<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformstasklistcomponent (com.seldevia.webcomponent.xforms.inbox.XFormsTaskListComponent), page "start":
     the task list form (inboxTemplateId), whose task list shows the tasks; a task opens in the task manager. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmfx:xforms name="xform1"/>
</dmf:form>
</body>
</html>
