<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/contentxfer.tld" prefix="dmfcx" %>
<%-- Component contentxfer_importcontent (com.seldevia.webcomponent.library.importcontent.ImportContent), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_NAME"/> <dmf:text name="attribute_object_name"/></p>
<p><dmf:label name="filename"/></p>
<p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="formatList"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmfx:docbaseobject name="obj"/></p>
<p><dmf:label nlsid="MSG_TYPE"/> <dmf:datadropdownlist name="objectTypeList"><dmf:dataoptionlist><dmf:option datafield="type_name" labeldatafield="label_text"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label name="unknown_format_info_label"/></p>
<p><dmf:label name="xmlCategoryListLabel" nlsid="MSG_CATEGORY"/> <dmf:datadropdownlist name="xmlCategoryList"><dmf:dataoptionlist><dmf:option datafield="id" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmfcx:linkdetectorapplet name="xmlappdetectorapplet"/></p>
</dmf:form>
</body>
</html>
