<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component importerconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.ImporterConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="profilename"/></p>
<p><dmf:listbox name="selected_listbox"/></p>
<p><dmf:datadropdownlist name="object_types" onselect="onChangeObjectType"/></p>
<p><dmf:datadropdownlist name="content_templates"/></p>
<p><dmf:hidden name="selected_listbox_values"/></p>
<p><dmf:label name="fieldErrorLabel"/></p>
<p><dmf:button name="btn_onAddMapping" nlsid="MSG_ADD_MAPPING" onclick="onAddMapping"/></p>
<p><dmf:button name="btn_onRemoveMapping" nlsid="MSG_REMOVE_MAPPING" onclick="onRemoveMapping"/></p>
</dmf:form>
</body>
</html>
