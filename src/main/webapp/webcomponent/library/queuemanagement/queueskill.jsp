<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queueskill (com.seldevia.webcomponent.library.queuemanagement.QueueSkill). --%>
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
<dmf:button name="onAddSkill" nlsid="MSG_ADD_SKILL" onclick="onAddSkill"/>
<dmf:button name="onRemoveSkill" nlsid="MSG_REMOVE_SKILL" onclick="onRemoveSkill"/>
</dmf:form>
</body>
</html>
