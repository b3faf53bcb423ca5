<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- transformationnewobjectdef (com.seldevia.webcomponent.library.transformation.TransformationNewObjectDef). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="attribute_object_name"/>
<dmf:text name="attribute_object_title"/>
<dmf:link name="changeacl" nlsid="MSG_CHANGEACL"/>
<dmf:label name="editNewLocationErrorMessage"/>
<dmf:label name="lifecycle"/>
<dmf:label name="lifecyclealiasset"/>
<dmf:panel name="lifecyclealiassetpanel"></dmf:panel>
<dmf:label name="lifecyclestate"/>
<dmf:radio name="newLocation" onclick="onEditNewLocation"/>
<dmf:label name="newLocationLabelData"/>
<dmf:datadropdownlist name="objectTypeList"/>
<dmf:dropdownlist name="parentLocationsList"/>
<dmf:label name="permissionset"/>
<dmf:radio name="sameAsParent"/>
<dmf:link name="onChangeAcl" nlsid="MSG_CHANGE_ACL" onclick="onChangeAcl"/>
<dmf:link name="onEditLifecycle" nlsid="MSG_EDIT_LIFECYCLE" onclick="onEditLifecycle"/>
<dmf:button name="onRemoveLifeCycle" nlsid="MSG_REMOVE_LIFE_CYCLE" onclick="onRemoveLifeCycle"/>
<dmf:button name="onResetType" nlsid="MSG_RESET_TYPE" onclick="onResetType"/>
</dmf:form>
</body>
</html>
