<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- myobjects (com.seldevia.webcomponent.library.myobjects.MyObjects). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="_header"/>
<dmf:datagrid name="_web_myobjects" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist></tr>
<dmf:datagridrow>
<dmf:celllist><dmf:celltemplate><td><dmf:link datafield="CURRENT" onclick="onClickMyObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickMyObject" nlsid="MSG_MY_OBJECT" onclick="onClickMyObject"/>
</dmf:form>
</body>
</html>
