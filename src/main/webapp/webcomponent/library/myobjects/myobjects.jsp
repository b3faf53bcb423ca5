<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.CellList, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.web.form.control.databound.ScrollableResultSet" %>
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
<tr><dmf:celllist><dmf:celltemplate><th><dmf:datasortlink name="sortcolumn" datafield="CURRENT"/></th></dmf:celltemplate></dmf:celllist></tr>
<% Form myObjectsForm = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmf:datagridrow><% int column = 0; %>
<dmf:celllist name="myobjectcells"><dmf:celltemplate><td><% if (((Datagrid)myObjectsForm.getControl("_web_myobjects", Datagrid.class)).getDataProvider().getColumnType(((CellList)myObjectsForm.getControl("myobjectcells", CellList.class)).getField(column++)) == ScrollableResultSet.COLUMN_TYPE_DATE) { %><dmf:datevalueformatter type="short"><dmf:label datafield="CURRENT"/></dmf:datevalueformatter><% } else { %><dmf:link datafield="CURRENT" onclick="onClickMyObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link><% } %></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<dmf:button name="columnsprefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
</dmf:form>
</body>
</html>
