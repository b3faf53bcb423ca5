<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetgroupitemeditor (com.seldevia.webcomponent.library.presets.items.PresetGroupItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:listbox name="_grouplistselections"/>
<dmf:button name="selectlocator" nlsid="MSG_SELECT_LOCATOR" onclick="onSelectLocator"/>
</dmf:form>
</body>
</html>
