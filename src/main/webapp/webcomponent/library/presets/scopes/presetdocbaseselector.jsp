<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetdocbaseselector (com.seldevia.webcomponent.library.presets.scopes.PresetDocbaseSelector). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="_docbaseStartsWith"/>
<dmf:button name="startswith" nlsid="MSG_STARTS_WITH" onclick="onClickStartsWith"/></p>
<%-- the repositories to choose from and the chosen ones --%>
<dmf:multiselector name="_docbaselistselector" size="10"/>
</dmf:form>
</body>
</html>
