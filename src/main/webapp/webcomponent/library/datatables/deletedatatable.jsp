<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component deletedatatable (com.seldevia.webcomponent.library.datatables.DeleteDataTable), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="confirmpanel"></dmf:panel></p>
<p><dmf:radio name="deletealltablelinks"/></p>
<p><dmf:radio name="deleteonlytablelink"/></p>
<p><dmf:panel name="linkoptions"></dmf:panel></p>
</dmf:form>
</body>
</html>
