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
<p><dmf:text name="profilename"/></p>
<p><dmf:label nlsid="MSG_OBJECT_TYPE"/>: <dmf:datadropdownlist name="object_types" onselect="onChangeObjectType"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_CONTENT_TEMPLATE"/>: <dmf:datadropdownlist name="content_templates"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_SELECTED_MAPPINGS"/>: <dmf:listbox name="selected_listbox" size="5" multiselect="true" onselect="selectMappings" runatclient="true"/></p>
<p><dmf:hidden name="selected_listbox_values"/></p>
<%-- a mapping chosen in the list goes into the field Remove Mapping reads (the chosen values, separated by ';') --%>
<script type="text/javascript">
function selectMappings(obj)
{
    var values = [];
    for (var i = 0; i < obj.options.length; i++)
        if (obj.options[i].selected) values.push(obj.options[i].value);
    obj.form.elements[obj.name.replace("_selected_listbox_", "_selected_listbox_values_")].value = values.join(";");
}
</script>
<p><dmf:label name="fieldErrorLabel"/></p>
<p><dmf:button name="btn_onAddMapping" nlsid="MSG_ADD_MAPPING" onclick="onAddMapping"/></p>
<p><dmf:button name="btn_onRemoveMapping" nlsid="MSG_REMOVE_MAPPING" onclick="onRemoveMapping"/></p>
</dmf:form>
</body>
</html>
