<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component xformsattachmentlocator (com.seldevia.webcomponent.xforms.locator.XFormsAttachmentLocator), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="contenttypes" onselect="onChangeAttributeFilter"/></p>
<p><dmf:panel name="versiondropdown_panel"></dmf:panel></p>
<p><dmf:dropdownlist name="versiondropdown"/></p>
<p><dmf:panel name="contentTypePanel"></dmf:panel></p>
<p><dmf:panel name="fileNamePanelWithoutFilter"></dmf:panel></p>
<p><dmf:panel name="fileNamePanelWithFilter"></dmf:panel></p>
<p><dmf:datagrid name="_remove_objects" paged="true">
  <tr><th>object_name</th><th>r_object_id</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:hidden name="addobjectids"/></p>
<p><dmf:datagrid name="_add_objects" paged="true">
  <tr><th>object_name</th><th></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:button name="addobject" label="Add" onclick="onClickAdd"><dmf:argument name="objectId" datafield="r_object_id"/></dmf:button></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:hidden name="removeobjectids"/></p>
<p><dmf:hidden name="_hidden_name_fiterstring"/></p>
<p><dmf:promptedtext name="_name_fiterstring"/></p>
<p><dmf:button name="upOneLevelButton" nlsid="MSG_UPONELEVELBUTTON"/></p>
<p><dmf:panel name="_web_path_panel"></dmf:panel></p>
<p><dmf:panel name="remove_header_panel"></dmf:panel></p>
<p><dmf:panel name="remove_body_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_header_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_body_panel"></dmf:panel></p>
<p><dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="btn_onClickContainer" label="Click Container" onclick="onClickContainer"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onClickUpOneLevel" label="Click Up One Level" onclick="onClickUpOneLevel"/></p>
<p><dmf:button name="btn_onClickAdd" label="Click Add" onclick="onClickAdd"/></p>
<p><dmf:button name="btn_onClickRemove" label="Click Remove" onclick="onClickRemove"/></p>
<p><dmf:button name="btn_onClickUp" label="Click Up" onclick="onClickUp"/></p>
<p><dmf:button name="btn_onClickDown" label="Click Down" onclick="onClickDown"/></p>
<p><dmf:button name="btn_onClickStartsWith" label="Click Starts With" onclick="onClickStartsWith"/></p>
</dmf:form>
</body>
</html>
