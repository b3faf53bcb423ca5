<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component jobstatus (com.seldevia.webcomponent.library.async.JobStatus), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="controlgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_TIME"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_STATUS"/></th><th><dmf:label nlsid="MSG_MESSAGE"/></th></tr>
  <dmf:datagridrow><td><dmf:label datafield="time"/></td><td><dmf:label datafield="name"/></td><td><dmf:label datafield="status"/></td><td><dmf:label datafield="message"/></td></dmf:datagridrow>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/> <dmf:button name="refresh" nlsid="MSG_REFRESH" onclick="onRefresh"/></p>
</dmf:form>
</body>
</html>
