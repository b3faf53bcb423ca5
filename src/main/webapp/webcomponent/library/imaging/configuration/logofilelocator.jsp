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
<p><dmf:datadropdownlist name="contenttypes"/></p>
<p><dmf:hidden name="addobjectids"/></p>
<p><dmf:datagrid name="_add_objects" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:hidden name="removeobjectids"/></p>
<p><dmf:datagrid name="_remove_objects" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></dmf:datagrid></p>
<p><dmf:hidden name="_hidden_name_fiterstring"/></p>
<p><dmf:promptedtext name="_name_fiterstring"/></p>
<p><dmf:button name="upOneLevelButton" label="upOneLevelButton"/></p>
<p><dmf:panel name="_web_path_panel"></dmf:panel></p>
<p><dmf:panel name="remove_header_panel"></dmf:panel></p>
<p><dmf:panel name="remove_body_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_header_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_body_panel"></dmf:panel></p>
<p><dmf:breadcrumb name="_web_path"/></p>
<p><dmf:button name="btn_onOk" label="Ok" onclick="onOk"/></p>
<p><dmf:button name="btn_onCancel" label="Cancel" onclick="onCancel"/></p>
<p><dmf:dropdownlist name="sel_onChangeVersionFilter" onselect="onChangeVersionFilter"/></p>
<p><dmf:dropdownlist name="sel_onSelectContentTypeFilter" onselect="onSelectContentTypeFilter"/></p>
<p><dmf:link name="lnk_onClickContainer" label="ClickContainer" onclick="onClickContainer"/></p>
<p><dmf:link name="lnk_onClickJumpTo" label="ClickJumpTo" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onClickUpOneLevel" label="ClickUpOneLevel" onclick="onClickUpOneLevel"/></p>
<p><dmf:button name="btn_onClickAdd" label="ClickAdd" onclick="onClickAdd"/></p>
<p><dmf:button name="btn_onClickRemove" label="ClickRemove" onclick="onClickRemove"/></p>
<p><dmf:button name="btn_onClickUp" label="ClickUp" onclick="onClickUp"/></p>
<p><dmf:button name="btn_onClickDown" label="ClickDown" onclick="onClickDown"/></p>
<p><dmf:button name="btn_onClickStartsWith" label="ClickStartsWith" onclick="onClickStartsWith"/></p>
</dmf:form>
</body>
</html>
