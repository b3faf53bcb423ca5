<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reportdetailsheader (com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsHeader). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseicon name="__DOCBASE_ICON_CONTROL_NAME"/> <dmf:label name="__WORKFLOW_NAME_CONTROL_NAME"/></p>
<p><dmf:label nlsid="MSG_WORKFLOW_SUPERVISOR"/> <dmf:link name="__WORKFLOW_SUPERVISOR_CONTROL_NAME" onclick="onMailTo"><dmfx:argument name="users" contextvalue="supervisor"/></dmf:link>
<dmf:label nlsid="MSG_WORKFLOW_STATUS"/> <dmf:label name="__WORKFLOW_STATUS_CONTROL_NAME"/>
<dmf:label nlsid="MSG_WORKFLOW_START_DATE"/> <dmf:datevalueformatter type="short"><dmf:label name="__WORKFLOW_START_DATE_CONTROL_NAME"/></dmf:datevalueformatter></p>
</dmf:form>
</body>
</html>
