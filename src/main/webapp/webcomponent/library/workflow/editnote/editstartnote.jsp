<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- editstartnote (com.seldevia.webcomponent.library.workflow.editnote.EditStartNote). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="__HEADER_LABEL_CONTROL_NAME"/></p>
<p><dmf:textarea name="__TEXT_AREA_CONTROL_NAME" rows="5" cols="60"/></p>
<p><dmf:radio name="__ALL_RADIO_CONTROL_NAME" group="persistence" nlsid="MSG_ALL_PERFORMERS"/>
<dmf:radio name="__NEXT_RADIO_CONTROL_NAME" group="persistence" nlsid="MSG_NEXT_PERFORMER"/></p>
</dmf:form>
</body>
</html>
