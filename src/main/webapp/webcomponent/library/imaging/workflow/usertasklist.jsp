<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component usertasklist (com.seldevia.webcomponent.library.imaging.workflow.UserTaskList), page "start": the
     tab's user task lists; a list's name opens it (xforms_imgmgrtasks with the form's id). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="usertasklistgrid" paged="true"><dmf:datagridrow><td><dmf:link name="tasklistlink" datafield="object_name" onclick="onSelectUserTaskList"><dmf:argument name="objectId" datafield="r_object_id"/></dmf:link></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
