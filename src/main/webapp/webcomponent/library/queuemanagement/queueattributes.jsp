<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queueattributes (com.seldevia.webcomponent.library.queuemanagement.QueueAttributes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="__INCREMENT_PRIORITY_CONTROL"/>
<dmf:label name="__INITIAL_PRIORITY_CONTROL"/>
<dmf:label name="__MAX_PRIORITY_CONTROL"/>
<dmf:label name="__PERCENT_QC_CONTROL"/>
<dmf:label name="__POLICY_TRHESHOLD_CONTROL"/>
<dmf:text name="__QUEUE_DESCRIPTION_CONTROL"/>
<dmf:label name="__QUEUE_MANAGER_CONTROL"/>
<dmf:text name="__QUEUE_NAME_CONTROL"/>
<dmf:dropdownlist name="__QUEUE_POLICY_DROPDOWN"/>
</dmf:form>
</body>
</html>
