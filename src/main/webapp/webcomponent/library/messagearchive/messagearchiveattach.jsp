<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- messagearchiveattach (com.seldevia.webcomponent.library.messagearchive.MessageArchiveAttach). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="attachments_panel">
<dmf:datagrid name="attachments_datagrid">
<dmf:panel name="attachments_datagrid_header_panel"><tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_FORMAT"/></th><th><dmf:label nlsid="MSG_TYPE"/></th></tr></dmf:panel>
<dmf:datagridrow><td><dmf:label datafield="object_name"/></td><td><dmf:label datafield="a_content_type"/></td><td><dmf:label datafield="r_object_type"/></td></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
</dmf:form>
</body>
</html>
