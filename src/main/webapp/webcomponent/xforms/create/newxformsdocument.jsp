<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component newxformsdocument (com.seldevia.webcomponent.xforms.create.NewXFormsDocument), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="labelnormalcharsneeded"/></p>
<p><dmf:datadropdownlist name="xformList"/></p>
<p><dmf:text name="attribute_object_name"/></p>
</dmf:form>
</body>
</html>
