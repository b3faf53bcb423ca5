<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component createdocument (com.seldevia.webcomponent.library.imaging.create.CreateDocument), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="attribute_object_name"/></p>
<p><dmf:datadropdownlist name="objectTypeList"/></p>
<p><dmf:datadropdownlist name="formatList"/></p>
<p><dmf:datadropdownlist name="templateList"/></p>
<p><dmf:panel name="formatpanel"></dmf:panel></p>
<p><dmfx:docbaseobject name="docbaseObj"/></p>
</dmf:form>
</body>
</html>
