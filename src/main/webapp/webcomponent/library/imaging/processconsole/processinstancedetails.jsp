<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component processinstancedetails (com.seldevia.webcomponent.library.imaging.processconsole.ProcessInstanceDetails), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="__DATAGRID_CONTROL_NAME" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:checkbox name="__SHOW_ATTACHMENTS_CONTROL_NAME" nlsid="MSG_SHOW_ATTACHMENTS_CONTROL_NAME" onclick="onShowAttachments"/></p>
<p><dmf:link name="lnk_onMailTo" nlsid="MSG_MAIL_TO" onclick="onMailTo"/></p>
<p><dmf:button name="btn_onClose" label="Close" onclick="onClose"/></p>
<p><dmf:link name="lnk_onInvokeTaskManager" nlsid="MSG_INVOKE_TASK_MANAGER" onclick="onInvokeTaskManager"/></p>
<p><dmf:button name="btn_onSaveReport" nlsid="MSG_SAVE_REPORT" onclick="onSaveReport"/></p>
<p><dmf:dropdownlist name="sel_onChangeFilter" onselect="onChangeFilter"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
