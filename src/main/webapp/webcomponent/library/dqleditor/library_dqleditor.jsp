<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component library_dqleditor (com.seldevia.webcomponent.library.dqleditor.DQLeditor), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="ddlMaxResults"/></p>
<p><dmf:label name="lblResults"/></p>
<p><dmf:radio name="radShowAsHTML"/></p>
<p><dmf:radio name="radShowAsText"/></p>
<p><dmf:text name="txtColumnWidth"/></p>
<p><dmf:textarea name="txtDQL"/></p>
<p><dmf:textarea name="txtResults"/></p>
<p><dmf:button name="clickexecute" nlsid="MSG_CLICK_EXECUTE" onclick="onClickExecute"/></p>
</dmf:form>
</body>
</html>
