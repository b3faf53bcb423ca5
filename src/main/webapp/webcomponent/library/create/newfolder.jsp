<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component newfolder (com.seldevia.webcomponent.library.create.NewFolder), page start. --%>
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
<p><dmf:label nlsid="MSG_DESCRIPTION"/> <dmfx:richtexteditor name="folder_description"/></p>
<p><dmf:label nlsid="MSG_TYPE"/> <dmf:datadropdownlist name="objectTypeList"><dmf:dataoptionlist><dmf:option datafield="type_name" labeldatafield="type_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:panel name="optionspanel"></dmf:panel></p>
<p><dmf:checkbox name="subscribe" nlsid="MSG_SUBSCRIBE"/></p>
</dmf:form>
</body>
</html>
