<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component messagearchiveattachlocations (com.seldevia.webcomponent.library.locations.MessageArchiveAttachLocations), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:button name="clickclose" nlsid="MSG_CLICK_CLOSE" onclick="onClickClose"/> <dmf:button name="clickobject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/></p>
</dmf:form>
</body>
</html>
