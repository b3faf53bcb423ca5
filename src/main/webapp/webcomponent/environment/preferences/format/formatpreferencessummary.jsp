<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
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
  <tr><th><dmf:label nlsid="MSG_OBJECT_TYPE"/></th><th><dmf:label nlsid="MSG_PRIMARY_FORMAT"/></th><th><dmf:label nlsid="MSG_VIEW_APP"/></th><th><dmf:label nlsid="MSG_EDIT_APP"/></th></tr>
  <dmf:datagridrow><td><dmf:label datafield="object_type"/></td><td><dmf:label datafield="primary_format"/></td><td><dmfx:authoringapplicationformatter><dmf:label datafield="view_app"/></dmfx:authoringapplicationformatter></td><td><dmfx:authoringapplicationformatter><dmf:label datafield="edit_app"/></dmfx:authoringapplicationformatter></td></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
</dmf:form>
</body>
</html>
