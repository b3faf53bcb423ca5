<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- preseteditorcontainer (com.seldevia.webcomponent.library.presets.PresetEditorContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:panel name="infopanel"></dmf:panel>
<dmfx:docbaseicon name="objecticon"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:tabbar name="tabs"/>
<dmf:label name="title"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmfx:containerinclude/>
<dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT" onclick="onNextComponent"/>
<dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV" onclick="onPrevComponent"/>
</dmf:form>
</body>
</html>
