<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processorskill (com.seldevia.webcomponent.library.queuemanagement.ProcessorSkill). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__SKILL_CONTROL_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:checkbox name="__SKILL_ITEM_CHECK"/>
<dmf:button name="onAddSkill" nlsid="MSG_ADD_SKILL" onclick="onAddSkill"/>
<dmf:button name="onClickRemoveSkillLink" nlsid="MSG_REMOVE_SKILL_LINK" onclick="onClickRemoveSkillLink"/>
<dmf:button name="onEditSkill" nlsid="MSG_EDIT_SKILL" onclick="onEditSkill"/>
</dmf:form>
</body>
</html>
