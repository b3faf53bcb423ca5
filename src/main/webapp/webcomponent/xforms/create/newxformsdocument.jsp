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
<table>
<tr><td><dmf:label nlsid="MSG_FORM_TEMPLATE"/></td><td><dmf:datadropdownlist name="xformList"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmf:text name="attribute_object_name"/>
  <dmf:label name="labelnormalcharsneeded" nlsid="MSG_NORMAL_CHARS_NEEDED" cssclass="validatorMessageStyle"/></td></tr>
</table>
</dmf:form>
</body>
</html>
