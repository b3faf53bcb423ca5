<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component irmprofiles (com.seldevia.webcomponent.library.irm.IRMProfiles), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:breadcrumb name="breadcrumb"/></p>
<p><dmf:label name="irmheader"/></p>
<p><dmf:button name="updatedata" nlsid="MSG_UPDATE_DATA" onclick="onUpdateData"/></p>
</dmf:form>
</body>
</html>
