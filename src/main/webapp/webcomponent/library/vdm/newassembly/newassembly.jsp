<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- newassembly (com.seldevia.webcomponent.library.vdm.newassembly.NewAssembly). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="docbaseObj"/>
<p><dmf:label nlsid="MSG_NAME"/> <dmf:text name="attribute_object_name"/>
<dmf:requiredfieldvalidator name="attribute_object_name_validator" controltovalidate="attribute_object_name" nlsid="MSG_MUST_HAVE_NAME"/></p>
<p><dmf:label nlsid="MSG_DESCRIPTION"/> <dmf:text name="description"/></p>
<dmf:panel name="formatpanel"><p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="formatList" onselect="onSelectFormat"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p></dmf:panel>
<p><dmf:checkbox name="freezeAssembly" nlsid="MSG_FREEZE_ASSEMBLY"/></p>
<p><dmf:label nlsid="MSG_LOCATION"/> <dmf:text name="locationToSave"/></p>
<p><dmf:label nlsid="MSG_TYPE"/> <dmf:datadropdownlist name="objectTypeList" onselect="onSelectType"><dmf:dataoptionlist><dmf:option datafield="type_name" labeldatafield="type_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_TEMPLATE"/> <dmf:datadropdownlist name="templateList"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
</dmf:form>
</body>
</html>
