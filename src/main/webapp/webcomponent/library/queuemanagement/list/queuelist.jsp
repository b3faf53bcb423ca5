<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- queuelist (com.seldevia.webcomponent.library.queuemanagement.list.QueueList). --%>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%!
  // the category the list shows (QueueList keeps it in its context), for a new work queue there
  static String categoryPath(PageContext pc)
  {
    Component list = (Component)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    String path = list.getContext().get("categoryPath", list);
    return (path == null) ? "" : path;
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
<dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/>
<dmf:datagrid name="queuecategorylistgrid">
<tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_ACTIVE_USERS"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:link datafield="object_name" onclick="onInvokeQueueName"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/><dmf:argument name="category_path" datafield="category_path"/><dmf:argument name="queuename" datafield="object_name"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="r_object_type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="active_user"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="3"><dmf:label nlsid="MSG_NO_QUEUES"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:dropdownlist name="queuefilter" onselect="onChangeQueueFilter"/></p>
<p><dmfx:actionlink name="newworkqueue" action="newworkqueue" nlsid="MSG_NEW_WORK_QUEUE"><dmf:argument name="categoryPath" value='<%= categoryPath(pageContext) %>'/><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
</dmf:form>
</body>
</html>
