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
<dmf:datagrid name="attachments_datagrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="attachments_datagrid_header_panel"></dmf:panel>
<dmf:panel name="attachments_panel"></dmf:panel>
</dmf:form>
</body>
</html>
