<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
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
<dmf:datagrid name="_web_subscriptions">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickSubscribedObject" nlsid="MSG_SUBSCRIBED_OBJECT" onclick="onClickSubscribedObject"/>
</dmf:form>
</body>
</html>
