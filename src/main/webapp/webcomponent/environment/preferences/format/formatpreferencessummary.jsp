<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component formatpreferencessummary (com.seldevia.webcomponent.environment.preferences.format.FormatPreferencesSummary), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:link name="addLinkCtrl" nlsid="MSG_ADDLINKCTRL" onclick="onClickAdd"/></p>
<p><dmf:datagrid name="formatPrefSummaryDatagridCtrl" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onClickAdd" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"/></p>
</dmf:form>
</body>
</html>
