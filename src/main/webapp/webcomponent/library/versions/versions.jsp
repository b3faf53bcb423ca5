<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- versions (com.seldevia.webcomponent.library.versions.Versions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid">
<dmf:datagridrow>
<dmf:celltemplate name="versionlabel"/>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClickClose" nlsid="MSG_CLOSE" onclick="onClickClose"/>
<dmf:button name="onClickObject" nlsid="MSG_OBJECT" onclick="onClickObject"/>
</dmf:form>
</body>
</html>
