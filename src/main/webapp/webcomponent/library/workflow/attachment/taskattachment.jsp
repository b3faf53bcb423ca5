<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- taskattachment (com.seldevia.webcomponent.library.workflow.attachment.TaskAttachment). --%>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%!
  // a value the component keeps in its context for the actions of its rows (TaskAttachment: the queue item id)
  static String contextValue(PageContext pc, String name)
  {
    Component attachments = (Component)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    String value = attachments.getContext().get(name, attachments);
    return (value == null) ? "" : value;
  }
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__ATTACHMENT_GRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_PACKAGE"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="packageName"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link datafield="object_name" onclick="onViewAttachment"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/><dmf:argument name="formTemplateId" datafield="formTemplateId"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="r_object_type"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link name="onRemoveAttachment" nlsid="MSG_REMOVE_ATTACHMENT" onclick="onRemoveAttachment"><dmf:argument name="objectId" value='<%= contextValue(pageContext, "queueItemId") %>'/><dmf:argument name="docId" datafield="r_object_id"/><dmf:argument name="attachmentName" datafield="object_name"/><dmf:argument name="packageName" datafield="packageName"/><dmf:argument name="isPackageManufactured" datafield="isPackageManufactured"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__ERROR_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__MISSING_ATTACHMENT_GRID_CONTROL_NAME">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="packageName"/> <dmf:label datafield="optionalLabel"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="packageType"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link name="onAddAttachment" nlsid="MSG_ADD_ATTACHMENT" onclick="onAddAttachment"><dmf:argument name="objectId" value='<%= contextValue(pageContext, "queueItemId") %>'/><dmf:argument name="packageName" datafield="packageName"/><dmf:argument name="formTemplateId" datafield="formTemplateId"/><dmf:argument name="useFormForProperties" datafield="useFormForProperties"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link name="onSelectEmptyAttachment" nlsid="MSG_SELECT_EMPTY_ATTACHMENT" onclick="onSelectEmptyAttachment"><dmf:argument name="objectId" value='<%= contextValue(pageContext, "queueItemId") %>'/><dmf:argument name="packageName" datafield="packageName"/><dmf:argument name="formTemplateId" datafield="formTemplateId"/><dmf:argument name="useFormForProperties" datafield="useFormForProperties"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datagrid name="__WF_ATTACHMENT_GRID_CONTROL_NAME">
<dmf:datagridrow><dmf:datagridrowtd><dmf:link datafield="object_name" onclick="onViewAttachment"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="r_object_type"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
