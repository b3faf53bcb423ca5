<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component import (com.seldevia.webcomponent.library.contenttransfer.importcontent.ImportContent), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseicon name="obj_icon"/> <dmf:label name="file"/></p>
<p><dmf:label name="filename"/></p>
<p><dmf:label name="location"/></p>
<p><dmf:label nlsid="MSG_NAME"/> <dmf:text name="attribute_object_name"/>
<dmf:requiredfieldvalidator name="attribute_object_name_validator" controltovalidate="attribute_object_name" nlsid="MSG_MUST_HAVE_NAME"/></p>
<p><dmf:label nlsid="MSG_TYPE"/> <dmf:datadropdownlist name="objectTypeList" onselect="onSelectType"><dmf:dataoptionlist><dmf:option datafield="type_name" labeldatafield="label_text"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="formatList"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<dmfx:docbaseobject name="docbaseObj"/>
<table><dmfx:docbaseattributelist name="attrlist" object="docbaseObj" attrconfigid="import"/></table>
<dmf:panel name="unknownFormatInfoLabelPanel"><p><dmf:label name="unknownFormatWarningLabel" nlsid="MSG_UNKNOWN_FORMAT"/></p></dmf:panel>
<p><dmf:checkbox name="oleScanEnable" nlsid="MSG_OLE_SCAN_ENABLE"/></p>
<p><dmf:checkbox name="checkboxContinueEdit" nlsid="MSG_CONTINUE_EDIT"/></p>
<p><dmf:panel name="oleScanPanel"></dmf:panel></p>
</dmf:form>
</body>
</html>
