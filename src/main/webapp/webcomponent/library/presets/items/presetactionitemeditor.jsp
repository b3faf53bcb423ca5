<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetactionitemeditor (com.seldevia.webcomponent.library.presets.items.PresetActionItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datadropdownlist name="_actionFilter" onselect="onClickActionFilter"/>
<dmf:multiselector name="actionselector" size="10"/>
</dmf:form>
</body>
</html>
