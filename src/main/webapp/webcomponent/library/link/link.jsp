<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component link (com.seldevia.webcomponent.library.link.Link), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="earlybind" group="binding" onclick="onRadioSelected"/></p>
<p><dmf:radio name="latebind" group="binding" onclick="onRadioSelected"/></p>
<p><dmf:label name="linktoversionlabel"/></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:datadropdownlist name="versionlist"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
</dmf:form>
</body>
</html>
