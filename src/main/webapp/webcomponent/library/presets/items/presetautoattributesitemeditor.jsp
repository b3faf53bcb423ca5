<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- presetautoattributesitemeditor (com.seldevia.webcomponent.library.presets.items.PresetAutoAttributesItemEditor). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="autoattr_addvalueBtn" nlsid="MSG_AUTOATTR_ADDVALUE_BTN" onclick="onValueAdded"/>
<dmf:datadropdownlist name="autoattr_addvaluedropdn"/>
<dmf:button name="autoattr_applybtn" nlsid="MSG_AUTOATTR_APPLYBTN" onclick="onApplyClicked"/>
<dmf:datalistbox name="autoattr_attrlistbox" onselect="onAttributeSelected"/>
<dmf:button name="autoattr_rmvalueBtn" nlsid="MSG_AUTOATTR_RMVALUE_BTN" onclick="onValueRemoved"/>
<dmf:datadropdownlist name="autoattr_typeDropDown" onselect="onObjectTypeSelected"/>
<dmf:panel name="autoattr_validationmsg"></dmf:panel>
<dmf:text name="autoattr_valueText"/>
<dmf:datalistbox name="autoattr_valuelistbox"/>
<dmf:datagrid name="_c2grid">
<dmf:datagridrow>
<dmf:datacolumnbeginswith name="autoattr_typeStartsWith"/>
</dmf:datagridrow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
