<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- queuemonitor (com.seldevia.webcomponent.library.queuemanagement.QueueMonitor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:dropdownlist name="__CATEGORY_DROPDOWN_CONTROL_NAME" onselect="onChangeFilter"/>
<dmf:dropdownlist name="__CATEGORY_FILTER_DROPDOWN_CONTROL_NAME" onselect="onChangeCategoryTypeFilter"/>
<dmfx:actionbutton name="mycategories" action="myworkqueuecategories" oncomplete="onMyCategoriesReturn" nlsid="MSG_MY_CATEGORIES"/>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist></tr>
<dmf:datagridrow><dmf:celllist><dmf:celltemplate><td><dmf:link datafield="CURRENT" onclick="setSelectedQueueName"><dmf:argument name="queuename" datafield="wq_name"/></dmf:link></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:checkbox name="__SHOW_DESCENDANTS_CHECKBOX"/>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:checkbox name="onClickShowDescendants" nlsid="MSG_SHOW_DESCENDANTS" onclick="onClickShowDescendants"/>
</dmf:form>
</body>
</html>
