<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presettemplateitemeditor (com.seldevia.webcomponent.library.presets.items.PresetTemplateItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="_templateStartsWith"/>
<dmf:multiselector name="templatelistselector" size="10"/>
<dmf:button name="startswith" nlsid="MSG_STARTS_WITH" onclick="onClickStartsWith"/>
</dmf:form>
</body>
</html>
