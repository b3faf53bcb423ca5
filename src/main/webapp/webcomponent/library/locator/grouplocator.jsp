<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component grouplocator (com.seldevia.webcomponent.library.locator.UserOrGroupLocator), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="_add_objects" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="objname"/></td><td><dmf:button name="addobject" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"><dmf:argument name="objectId" datafield="r_object_id"/></dmf:button></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:hidden name="_hidden_name_fiterstring"/></p>
<p><dmf:promptedtext name="_name_fiterstring" nlsid="MSG_FILTER" onclick="onClickStartsWith"/></p>
<dmf:datagrid name="_remove_objects" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="object_name"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/></p>
<p><dmf:panel name="_web_path_panel"></dmf:panel></p>
<p><dmf:hidden name="addobjectids"/></p>
<p><dmf:panel name="arrange_body_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_header_panel"></dmf:panel></p>
<p><dmfx:actionimage name="newfolder" action="newfolder" nlsid="MSG_NEWFOLDER"/></p>
<p><dmf:panel name="remove_body_panel"></dmf:panel></p>
<p><dmf:panel name="remove_header_panel"></dmf:panel></p>
<p><dmf:hidden name="removeobjectids"/></p>
<p style="display:none"><dmf:button name="clickuponelevel" nlsid="MSG_CLICK_UP_ONE_LEVEL" onclick="onClickUpOneLevel"/> <dmf:button name="clickadd" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"/> <dmf:button name="clickremove" nlsid="MSG_CLICK_REMOVE" onclick="onClickRemove"/> <dmf:button name="clickup" nlsid="MSG_CLICK_UP" onclick="onClickUp"/> <dmf:button name="clickdown" nlsid="MSG_CLICK_DOWN" onclick="onClickDown"/> <dmf:button name="clickstartswith" nlsid="MSG_CLICK_STARTS_WITH" onclick="onClickStartsWith"/></p>
</dmf:form>
</body>
</html>
