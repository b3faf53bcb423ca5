<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.web.form.control.databound.DataProvider" %>
<%-- searchstatus (com.seldevia.webcomponent.library.searchstatus.SearchStatus). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="query_description"/>
<dmf:label name="query_status"/>
<dmf:button name="refresh_statusbtn" nlsid="MSG_REFRESH_STATUSBTN" onclick="onRefreshStatus"/>
<%-- a source's query, shown by its Show details (onClickShowDetail) and hidden again by Hide details --%>
<dmf:panel name="sourceDetailPanel" visible="false">
<dmf:label name="sourceDetailTitle"/>
<dmf:textarea name="sourceDetailValue"/>
<dmf:button name="hidedetail" nlsid="MSG_HIDE_DETAIL" onclick="onClickHideDetail"/>
</dmf:panel>
<% Form statusForm = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmf:datagrid name="sourcestatusgrid">
<dmf:datagridrow>
<td><dmf:label datafield="source_name"/></td>
<td><dmf:label datafield="source_status"/></td>
<td><dmf:label datafield="source_results_msg"/></td>
<td><dmf:label datafield="source_msg"/></td>
<% DataProvider sourceRow = ((Datagrid)statusForm.getControl("sourcestatusgrid", Datagrid.class)).getDataProvider(); %>
<td><% if (sourceRow.getDataField("source_msg_native_query") != null && sourceRow.getDataField("source_msg_native_query").length() > 0) { %><dmf:link nlsid="MSG_SHOW_DETAIL" onclick="onClickShowDetail"><dmf:argument name="source" datafield="source_msg_native_query"/></dmf:link><% } %>
<% if (sourceRow.getDataField("ext_source_internal_name") != null && sourceRow.getDataField("ext_source_internal_name").length() > 0) { %><dmf:link nlsid="MSG_REMOVE" onclick="onClickRemove"><dmf:argument name="source" datafield="ext_source_internal_name"/></dmf:link><% } %></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="stop_searchbtn" nlsid="MSG_STOP_SEARCHBTN" onclick="onStopSearch"/>
</dmf:form>
</body>
</html>
