<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processreportresults (com.seldevia.webcomponent.library.workflow.historicalreport.ProcessReportResults). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="doclistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="filterdropdown"/>
<dmf:button name="onChangeFilter" nlsid="MSG_CHANGE_FILTER" onclick="onChangeFilter"/>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onExport" nlsid="MSG_EXPORT" onclick="onExport"/>
</dmf:form>
</body>
</html>
