<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component xformsedittasknote (com.seldevia.webcomponent.xforms.workflow.XFormsEditTaskNote), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:textarea name="__TEXT_AREA_CONTROL_NAME"/></p>
<p><dmf:radio name="__ALL_RADIO_CONTROL_NAME" group="__ALL_RADIO_CONTROL_NAME"/></p>
<p><dmf:label name="__HEADER_LABEL_CONTROL_NAME"/></p>
<p><dmf:radio name="__NEXT_RADIO_CONTROL_NAME" group="__NEXT_RADIO_CONTROL_NAME"/></p>
</dmf:form>
</body>
</html>
