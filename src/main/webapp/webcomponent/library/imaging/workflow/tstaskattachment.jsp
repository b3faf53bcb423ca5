<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component tstaskattachment (com.seldevia.webcomponent.library.imaging.workflow.attachment.TSTaskAttachment), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="__ERROR_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:datagrid name="__ATTACHMENT_GRID_CONTROL_NAME" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="attachment_grid_control_namepager"/></td></tr></dmf:datagrid></p>
<p><dmf:datagrid name="__MISSING_ATTACHMENT_GRID_CONTROL_NAME" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="missing_attachment_grid_control_namepager"/></td></tr></dmf:datagrid></p>
<p><dmf:datagrid name="__WF_ATTACHMENT_GRID_CONTROL_NAME" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="wf_attachment_grid_control_namepager"/></td></tr></dmf:datagrid></p>
<p><dmf:button name="btn_onViewAttachment" nlsid="MSG_VIEW_ATTACHMENT" onclick="onViewAttachment"/></p>
<p><dmf:button name="btn_onSelectEmptyAttachment" nlsid="MSG_SELECT_EMPTY_ATTACHMENT" onclick="onSelectEmptyAttachment"/></p>
<p><dmf:button name="btn_onAddAttachment" nlsid="MSG_ADD_ATTACHMENT" onclick="onAddAttachment"/></p>
<p><dmf:button name="btn_onNewFormAttachment" nlsid="MSG_NEW_FORM_ATTACHMENT" onclick="onNewFormAttachment"/></p>
<p><dmf:button name="btn_onRemoveAttachment" nlsid="MSG_REMOVE_ATTACHMENT" onclick="onRemoveAttachment"/></p>
</dmf:form>
</body>
</html>
