<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- historicalreportcontainer (com.seldevia.webcomponent.library.workflow.historicalreport.HistoricalReportContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="export" nlsid="MSG_EXPORT" onclick="onExport"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
<dmf:tabbar name="tabs"/>
<dmf:button name="onActivityReport" nlsid="MSG_ACTIVITY_REPORT" onclick="onActivityReport"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onProcessDetailReport" nlsid="MSG_PROCESS_DETAIL_REPORT" onclick="onProcessDetailReport"/>
<dmf:button name="onRun" nlsid="MSG_RUN" onclick="onRun"/>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
