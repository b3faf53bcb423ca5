<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- startattachment (com.seldevia.webcomponent.library.workflow.attachment.StartAttachment). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__ATTACHMENT_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datagrid name="__MISSING_ATTACHMENT_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datagrid name="__WF_ATTACHMENT_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onAddAttachment" nlsid="MSG_ADD_ATTACHMENT" onclick="onAddAttachment"/>
<dmf:button name="onNewFormAttachment" nlsid="MSG_NEW_FORM_ATTACHMENT" onclick="onNewFormAttachment"/>
<dmf:button name="onRemoveAttachment" nlsid="MSG_REMOVE_ATTACHMENT" onclick="onRemoveAttachment"/>
<dmf:button name="onSelectEmptyAttachment" nlsid="MSG_SELECT_EMPTY_ATTACHMENT" onclick="onSelectEmptyAttachment"/>
<dmf:button name="onViewAttachment" nlsid="MSG_VIEW_ATTACHMENT" onclick="onViewAttachment"/>
</dmf:form>
</body>
</html>
