<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component clipboard (com.seldevia.webcomponent.environment.clipboard.Clipboard), page "start": the
     objects on the clipboard; a row's Remove takes its object off (onRemove with itemIds). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="clipboardItems" paged="true">
  <tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sorttype" column="r_object_type" nlsid="MSG_TYPE"/></th><th><dmf:datasortlink name="sortversion" column="r_version_label" nlsid="MSG_VERSION"/></th><th></th></tr>
  <dmf:datagridrow>
    <td><dmf:label datafield="object_name"/></td>
    <td><dmf:label datafield="r_object_type"/></td>
    <td><dmf:label datafield="r_version_label"/></td>
    <td><dmf:link name="removelink" nlsid="MSG_REMOVE" onclick="onRemove"><dmf:argument name="itemIds" datafield="r_object_id"/></dmf:link></td>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_EMPTY"/></td></dmf:nodatarow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/> <dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
