<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roledocumenttypeconfig (com.seldevia.webcomponent.library.imaging.configuration.RoleDocumentTypeConfig), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="object_types"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:listbox name="selected_listbox"/></p>
<p><dmf:datadropdownlist name="content_templates"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:hidden name="selected_listbox_values"/></p>
<p><dmf:panel name="savePanel"></dmf:panel></p>
<p><dmf:button name="btn_onAddMapping" nlsid="MSG_ADD_MAPPING" onclick="onAddMapping"/></p>
<p><dmf:button name="btn_onRemoveMapping" nlsid="MSG_REMOVE_MAPPING" onclick="onRemoveMapping"/></p>
<p><dmf:button name="btn_onChangeObjectType" nlsid="MSG_CHANGE_OBJECT_TYPE" onclick="onChangeObjectType"/></p>
<p><dmf:button name="btn_onSave" label="Save" onclick="onSave"/></p>
</dmf:form>
</body>
</html>
