<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component renamejobrequestlist (com.seldevia.webcomponent.admin.renamelog.RenameJobRequestList), page "start"; renameuserlist and renamegrouplist too. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="controlgrid" paged="true">
  <tr><th><dmf:label label="Old name"/></th><th><dmf:label label="New name"/></th><th><dmf:label label="Report only"/></th><th><dmf:label label="Unlock checked-out objects"/></th><th><dmf:label label="Completed"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:label datafield="oldname"/></td>
    <td><dmf:label datafield="newname"/></td>
    <td><dmf:label datafield="reportonly"/></td>
    <td><dmf:label datafield="unlockobjects"/></td>
    <td><dmf:label datafield="requestcompleted"/></td>
  </dmf:datagridrow>
  <tr><td colspan="5"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
