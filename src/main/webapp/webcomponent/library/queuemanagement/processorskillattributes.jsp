<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processorskillattributes (com.seldevia.webcomponent.library.queuemanagement.ProcessorSkillAttributes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__CONTROL_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__MULTISELECT_SKILL_VALUE_PANEL"></dmf:panel>
<dmf:panel name="__SINGLESELECT_SKILL_VALUE_PANEL"></dmf:panel>
<dmf:panel name="__SKILL_INFO_EDITABLE_PANEL"></dmf:panel>
<dmf:dropdownlist name="__SKILL_INFO_NAME_DROPDOWN" onselect="onSelectSkillInfoName"/>
<dmf:label name="__SKILL_INFO_NAME_LABEL"/>
<dmf:panel name="__SKILL_SKILL_INFO_READONLY_PANEL"></dmf:panel>
<dmf:checkbox name="__SKILL_VALUE_CHECKBOX"/>
<dmf:dropdownlist name="__SKILL_VALUE_DROPDOWN"/>
<dmf:label name="__USER_LABEL"/>
</dmf:form>
</body>
</html>
