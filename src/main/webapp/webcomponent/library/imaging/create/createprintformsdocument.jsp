<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component createprintformsdocument (com.seldevia.webcomponent.library.imaging.create.CreatePrintFormsDocument), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="xformList"/></p>
<p><dmf:text name="attribute_object_name"/></p>
<p><dmf:label name="labelnormalcharsneeded"/></p>
</dmf:form>
</body>
</html>
