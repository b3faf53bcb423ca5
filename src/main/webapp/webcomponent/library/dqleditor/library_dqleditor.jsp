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
<p><dmf:textarea name="txtDQL" cols="80" rows="6"/></p>
<p><dmf:label nlsid="MSG_MAX_RESULTS"/> <dmf:dropdownlist name="ddlMaxResults" onselect="onSetMaxResults"><dmf:option value="10" label="10"/><dmf:option value="50" label="50"/><dmf:option value="100" label="100"/><dmf:option value="500" label="500"/><dmf:option value="1000" label="1000"/></dmf:dropdownlist>
<dmf:label nlsid="MSG_COLUMN_WIDTH"/> <dmf:text name="txtColumnWidth" size="4" onchange="onSetColumnWidth"/></p>
<p><dmf:radio name="radShowAsText" group="output" nlsid="MSG_SHOW_AS_TEXT" onclick="onClickShowAsText"/>
<dmf:radio name="radShowAsHTML" group="output" nlsid="MSG_SHOW_AS_HTML" onclick="onClickShowAsHTML"/></p>
<p><dmf:button name="clickexecute" nlsid="MSG_CLICK_EXECUTE" onclick="onClickExecute"/></p>
<p><dmf:textarea name="txtResults" cols="120" rows="20" wrap="off"/></p>
<pre><dmf:label name="lblResults" encodelabel="false"/></pre>
</dmf:form>
</body>
</html>
