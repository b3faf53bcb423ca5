<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.webcomponent.library.presets.items.PresetAutoAttributesItemEditor, com.seldevia.web.util.SafeHTMLString" %>
<%-- presetautoattributesitemeditor (com.seldevia.webcomponent.library.presets.items.PresetAutoAttributesItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<script type="text/javascript">
// Add value is enabled while the value field holds text (the editor sends the form, button and field names)
registerClientEventHandler(null, "initCheckAddButtonState", function(strFormName, strAddBtnName, strInputCtrlName)
{
    var form = document.forms[strFormName];
    var button = form.elements[strAddBtnName];
    var input = form.elements[strInputCtrlName];
    var check = function() { button.disabled = input.value.replace(/^\s+|\s+$/g, '').length == 0; };
    input.onkeyup = input.oninput = input.onchange = check;
    check();
});
</script>
<table>
<tr><td><dmf:label nlsid="MSG_OBJECT_TYPE"/></td><td><dmf:datadropdownlist name="autoattr_typeDropDown" onselect="onObjectTypeSelected"><dmf:dataoptionlist><dmf:option datafield="value" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_ATTRIBUTE"/></td><td><dmf:datalistbox name="autoattr_attrlistbox" size="8" onselect="onAttributeSelected"><dmf:dataoptionlist><dmf:option datafield="value" labeldatafield="description"/></dmf:dataoptionlist></dmf:datalistbox></td></tr>
<tr><td><dmf:label nlsid="MSG_VALUES"/></td><td><dmf:datalistbox name="autoattr_valuelistbox" size="4"><dmf:dataoptionlist><dmf:option datafield="value" labeldatafield="description"/></dmf:dataoptionlist></dmf:datalistbox>
  <dmf:button name="autoattr_rmvalueBtn" nlsid="MSG_AUTOATTR_RMVALUE_BTN" onclick="onValueRemoved"/></td></tr>
<tr><td><dmf:label nlsid="MSG_VALUE"/></td><td><dmf:text name="autoattr_valueText"/><dmf:datadropdownlist name="autoattr_addvaluedropdn"><dmf:dataoptionlist><dmf:option datafield="value" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist>
  <dmf:button name="autoattr_addvalueBtn" nlsid="MSG_AUTOATTR_ADDVALUE_BTN" onclick="onValueAdded"/></td></tr>
</table>
<dmf:panel name="autoattr_validationmsg"><p><%= SafeHTMLString.escapeText(((PresetAutoAttributesItemEditor)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getValidationWarning()) %></p></dmf:panel>
<dmf:button name="autoattr_applybtn" nlsid="MSG_AUTOATTR_APPLYBTN" onclick="onApplyClicked"/>
<dmf:datagrid name="_c2grid">
<dmf:datagridrow>
<dmf:datacolumnbeginswith name="autoattr_typeStartsWith"/>
</dmf:datagridrow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
