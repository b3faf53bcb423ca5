<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processorattributes (com.seldevia.webcomponent.library.queuemanagement.ProcessorAttributes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__CONTROL_GRID">
<dmf:datagridrow><td><dmf:label datafield="queue_name"/></td><td><dmf:label datafield="doc_profile_name"/></td><td><dmf:dropdownlist name="SKILL_DROPDOWN" onselect="onChangeSkillLevel"/></td></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:label name="__USER_LABEL_CONTROL"/>
</dmf:form>
</body>
</html>
