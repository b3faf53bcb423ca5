<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- userreport (com.seldevia.webcomponent.library.workflow.historicalreport.UserReport). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="cost1"/>
<dmf:text name="cost2"/>
<dmf:label name="costLabel"/>
<dmf:datadropdownlist name="costcondition" onselect="onSelectCostCondition"><dmf:option value=">" label=">"/><dmf:option value="<" label="<"/><dmf:option value="=" label="="/><dmf:option value='<%= form.getString("MSG_BETWEEN") %>' nlsid="MSG_BETWEEN"/></dmf:datadropdownlist>
<dmf:datetime name="datebetween1"/>
<dmf:datetime name="datebetween2"/>
<dmf:text name="duration1_day"/>
<dmf:text name="duration1_hour"/>
<dmf:text name="duration1_minute"/>
<dmf:datadropdownlist name="durationcondition"><dmf:option value=">" label=">"/><dmf:option value="<" label="<"/><dmf:option value="=" label="="/></dmf:datadropdownlist>
<dmf:label name="labelJobLastRun"/>
<dmf:label name="labelJobStatus"/>
<dmf:panel name="panelJobStatus"></dmf:panel>
<dmf:label name="user"/>
<dmf:button name="onBrowseUser" nlsid="MSG_BROWSE_USER" onclick="onBrowseUser"/>
</dmf:form>
</body>
</html>
