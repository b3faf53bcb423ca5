<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformstaskattachment (com.seldevia.webcomponent.xforms.workflow.XFormsTaskAttachmentListComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="__XFORM_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmfx:xforms name="__XFORM_CONTROL_NAME"/></p>
<p><dmf:button name="btn_onViewAttachment" nlsid="MSG_VIEW_ATTACHMENT" onclick="onViewAttachment"/></p>
<p><dmf:button name="btn_onSelectEmptyAttachment" nlsid="MSG_SELECT_EMPTY_ATTACHMENT" onclick="onSelectEmptyAttachment"/></p>
<p><dmf:button name="btn_onAddAttachment" label="Add Attachment" onclick="onAddAttachment"/></p>
<p><dmf:button name="btn_onNewFormAttachment" nlsid="MSG_NEW_FORM_ATTACHMENT" onclick="onNewFormAttachment"/></p>
<p><dmf:button name="btn_onRemoveAttachment" nlsid="MSG_REMOVE_ATTACHMENT" onclick="onRemoveAttachment"/></p>
</dmf:form>
</body>
</html>
