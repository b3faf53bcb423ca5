<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- historicalreportcolumnselector (com.seldevia.webcomponent.library.workflow.historicalreport.HistoricalReportColumnSelector). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:attributeselector name="attributeselectorControl"/>
<dmf:panel name="pnlEmptyWarning"><dmf:label name="lblEmptyWarning" nlsid="MSG_EMPTYWARNING" cssclass="validatorMessageStyle"/></dmf:panel>
<dmf:panel name="pnlReset"></dmf:panel>
<dmf:button name="onClickReset" nlsid="MSG_RESET" onclick="onClickReset"/>
</dmf:form>
</body>
</html>
