<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetnavigationitemeditor (com.seldevia.webcomponent.library.presets.items.PresetNavigationItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="navigationEntrySectionError"/>
<dmf:datadropdownlist name="navigationentrysection" onselect="onSelectEntrySection"/>
<dmf:multiselector name="navigationlistselector" size="10"/>
</dmf:form>
</body>
</html>
