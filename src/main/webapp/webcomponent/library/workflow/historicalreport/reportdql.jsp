<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reportdql (com.seldevia.webcomponent.library.workflow.historicalreport.ReportDQL). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:textarea name="additional_clauses"/>
<dmf:label name="from_readonly"/>
<dmf:label name="group_by_readonly"/>
<dmf:label name="order_by_readonly"/>
<dmf:label name="select_readonly"/>
<dmf:label name="where_readonly"/>
</dmf:form>
</body>
</html>
