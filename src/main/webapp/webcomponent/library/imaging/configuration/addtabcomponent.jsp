<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addtabcomponent (com.seldevia.webcomponent.library.imaging.configuration.AddTabComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="tab_types"><dmf:dataoptionlist><dmf:option datafield="object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
</dmf:form>
</body>
</html>
