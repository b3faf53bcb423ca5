<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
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
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist><th></th></tr>
<dmf:datagridrow>
<dmf:celllist><dmf:celltemplate><td><dmf:link datafield="CURRENT" onclick="onClickSubscribedObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td></dmf:celltemplate></dmf:celllist>
<td><dmfx:actionlink name="unsubscribe" action="unsubscribe" nlsid="MSG_UNSUBSCRIBE"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink>
<dmfx:actionlink name="registerevents" action="registerevents" nlsid="MSG_REGISTER_EVENTS"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="events" datafield="events"/><dmf:argument name="notificationStatus" datafield="notification_status"/></dmfx:actionlink>
<dmfx:actionlink name="unregisterevents" action="unregisterevents" nlsid="MSG_UNREGISTER_EVENTS"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="events" datafield="events"/><dmf:argument name="notificationStatus" datafield="notification_status"/></dmfx:actionlink></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickSubscribedObject" nlsid="MSG_SUBSCRIBED_OBJECT" onclick="onClickSubscribedObject"/>
</dmf:form>
</body>
</html>
