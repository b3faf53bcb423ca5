<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component printdocuments (com.seldevia.webcomponent.library.imaging.PrintDocuments), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="IvfDocuments" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:hidden name="printableObjectIds"/></p>
<p><dmf:button name="closeDialog_btn" nlsid="MSG_CLOSE_DIALOG_BTN"/></p>
<p><dmf:label name="PrintContentHeader"/></p>
<p><dmf:label name="PrintProgressHeader"/></p>
</dmf:form>
</body>
</html>
