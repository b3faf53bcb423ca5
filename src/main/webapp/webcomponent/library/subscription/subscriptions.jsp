<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.CellList, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.web.form.control.databound.ScrollableResultSet" %>
<%-- subscriptions (com.seldevia.webcomponent.library.subscription.Subscriptions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="_header"/>
<dmf:dropdownlist name="_web_filter"/>
<dmf:datagrid name="_web_subscriptions" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:datasortlink name="sortcolumn" datafield="CURRENT"/></th></dmf:celltemplate></dmf:celllist><th></th></tr>
<% Form subscriptionsForm = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmf:datagridrow><% int column = 0; %>
<dmf:celllist name="subscriptioncells"><dmf:celltemplate><td><% if (((Datagrid)subscriptionsForm.getControl("_web_subscriptions", Datagrid.class)).getDataProvider().getColumnType(((CellList)subscriptionsForm.getControl("subscriptioncells", CellList.class)).getField(column++)) == ScrollableResultSet.COLUMN_TYPE_DATE) { %><dmf:datevalueformatter type="short"><dmf:label datafield="CURRENT"/></dmf:datevalueformatter><% } else { %><dmf:link datafield="CURRENT" onclick="onClickSubscribedObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link><% } %></td></dmf:celltemplate></dmf:celllist>
<td><dmfx:actionlink name="unsubscribe" action="unsubscribe" nlsid="MSG_UNSUBSCRIBE"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink>
<dmfx:actionlink name="registerevents" action="registerevents" nlsid="MSG_REGISTER_EVENTS"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="events" datafield="events"/><dmf:argument name="notificationStatus" datafield="notification_status"/></dmfx:actionlink>
<dmfx:actionlink name="unregisterevents" action="unregisterevents" nlsid="MSG_UNREGISTER_EVENTS"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="events" datafield="events"/><dmf:argument name="notificationStatus" datafield="notification_status"/></dmfx:actionlink></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<dmf:button name="columnsprefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
</dmf:form>
</body>
</html>
