<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspaceprocesslist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceProcessList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="showinherited" label="showinherited"/></p>
<p><dmf:datagrid name="datagrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="object_name"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:button name="btn_onSelectProcess" label="SelectProcess" onclick="onSelectProcess"/></p>
<p><dmf:button name="btn_onRemoveItem" label="RemoveItem" onclick="onRemoveItem"/></p>
<p><dmf:button name="btn_onDeleteItem" label="DeleteItem" onclick="onDeleteItem"/></p>
</dmf:form>
</body>
</html>
