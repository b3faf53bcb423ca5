<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component newdocument (com.seldevia.webcomponent.library.create.NewDocument), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_NAME"/> <dmf:text name="attribute_object_name"/>
<dmf:requiredfieldvalidator name="attribute_object_name_validator" controltovalidate="attribute_object_name" nlsid="MSG_MUST_HAVE_NAME"/></p>
<p><dmf:label name="duplicate_name" nlsid="MSG_DUPLICATE_NAME"/></p>
<p><dmfx:docbaseobject name="docbaseObj"/></p>
<dmf:panel name="formatpanel"><p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="formatList" onselect="onSelectFormat"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p></dmf:panel>
<p><dmf:label nlsid="MSG_TYPE"/> <dmf:datadropdownlist name="objectTypeList" onselect="onSelectType"><dmf:dataoptionlist><dmf:option datafield="type_name" labeldatafield="type_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_TEMPLATE"/> <dmf:datadropdownlist name="templateList"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
</dmf:form>
</body>
</html>
