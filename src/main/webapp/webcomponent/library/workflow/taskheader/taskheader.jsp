<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- taskheader (com.seldevia.webcomponent.library.workflow.taskheader.TaskHeader). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseicon name="__DOCBASE_ICON_CONTROL_NAME"/>
<dmf:label name="__TASK_DESCR_CONTROL_NAME"/>
<dmf:panel name="__TASK_DESCR_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datevalueformatter type="short"><dmf:label name="__TASK_DUE_DATE_CONTROL_NAME"/></dmf:datevalueformatter>
<dmf:panel name="__TASK_DUE_DATE_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:label name="__TASK_INSTR_CONTROL_NAME"/>
<dmf:panel name="__TASK_INSTR_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:label name="__TASK_NAME_CONTROL_NAME"/>
<dmf:label name="__TASK_SENDER_CONTROL_NAME"/>
<dmf:datevalueformatter type="short"><dmf:label name="__TASK_SENT_DATE_CONTROL_NAME"/></dmf:datevalueformatter>
<dmf:label name="__TASK_TYPE_CONTROL_NAME"/>
<dmf:bookmarklink name="bookmark"/>
</dmf:form>
</body>
</html>
