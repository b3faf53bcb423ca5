<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component multifiledownload (com.seldevia.web.contentxfer.http.MultiFileDownload), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="filelist" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="content_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:link name="download" nlsid="MSG_REQUEST_DOWNLOAD" onclick="onRequestDownload"><dmf:argument name="contentId" datafield="content_id"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
</dmf:form>
</body>
</html>
