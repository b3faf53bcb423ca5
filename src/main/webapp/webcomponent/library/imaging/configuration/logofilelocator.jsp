<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component logofilelocator (com.seldevia.webcomponent.library.imaging.configuration.ImageFileLocator), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="contentTypePanel"><p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="contenttypes" onselect="onSelectContentTypeFilter"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p></dmf:panel>
<p><dmf:hidden name="addobjectids"/></p>
<p><dmf:datagrid name="_add_objects" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:hidden name="removeobjectids"/></p>
<p><dmf:datagrid name="_remove_objects" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></dmf:datagrid></p>
<p><dmf:hidden name="_hidden_name_fiterstring"/></p>
<p><dmf:promptedtext name="_name_fiterstring" nlsid="MSG_FILTER"/></p>
<p><dmf:button name="upOneLevelButton" nlsid="MSG_UP_ONE_LEVEL_BUTTON"/></p>
<p><dmf:panel name="_web_path_panel"></dmf:panel></p>
<p><dmf:panel name="remove_header_panel"></dmf:panel></p>
<p><dmf:panel name="remove_body_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_header_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_body_panel"></dmf:panel></p>
<p><dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="btn_onOk" nlsid="MSG_OK" onclick="onOk"/></p>
<p><dmf:button name="btn_onCancel" label="Cancel" onclick="onCancel"/></p>
<p><dmf:dropdownlist name="sel_onChangeVersionFilter" onselect="onChangeVersionFilter"/></p>
<p><dmf:dropdownlist name="sel_onSelectContentTypeFilter" onselect="onSelectContentTypeFilter"/></p>
<p><dmf:link name="lnk_onClickContainer" nlsid="MSG_CLICK_CONTAINER" onclick="onClickContainer"/></p>
<p><dmf:link name="lnk_onClickJumpTo" nlsid="MSG_CLICK_JUMP_TO" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onClickUpOneLevel" nlsid="MSG_CLICK_UP_ONE_LEVEL" onclick="onClickUpOneLevel"/></p>
<p><dmf:button name="btn_onClickAdd" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"/></p>
<p><dmf:button name="btn_onClickRemove" nlsid="MSG_CLICK_REMOVE" onclick="onClickRemove"/></p>
<p><dmf:button name="btn_onClickUp" nlsid="MSG_CLICK_UP" onclick="onClickUp"/></p>
<p><dmf:button name="btn_onClickDown" nlsid="MSG_CLICK_DOWN" onclick="onClickDown"/></p>
<p><dmf:button name="btn_onClickStartsWith" nlsid="MSG_CLICK_STARTS_WITH" onclick="onClickStartsWith"/></p>
</dmf:form>
</body>
</html>
