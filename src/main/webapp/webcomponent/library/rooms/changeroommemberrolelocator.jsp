<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- changeroommemberrolelocator (com.seldevia.webcomponent.library.rooms.ChangeRoomMemberRoleLocator). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="_add_objects">
<dmf:datagridrow>
<td><dmf:label datafield="objname"/></td><td><dmf:button name="addobject" nlsid="MSG_ADD" onclick="onClickAdd"><dmf:argument name="objectId" datafield="r_object_id"/></dmf:button></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:hidden name="_hidden_name_fiterstring"/>
<dmf:promptedtext name="_name_fiterstring" nlsid="MSG_FILTER"/>
<dmf:datagrid name="_remove_objects">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/>
<dmf:panel name="_web_path_panel"></dmf:panel>
<dmf:hidden name="addobjectids"/>
<dmf:panel name="arrange_body_panel"></dmf:panel>
<dmf:panel name="arrange_header_panel"></dmf:panel>
<dmfx:actionimage name="newfolder" action="newfolder"/>
<dmf:panel name="remove_body_panel"></dmf:panel>
<dmf:panel name="remove_header_panel"></dmf:panel>
<dmf:hidden name="removeobjectids"/>
<dmf:button name="upOneLevelButton" nlsid="MSG_UP_ONE_LEVEL_BUTTON" onclick="onClickUpOneLevel"/>
<dmf:button name="onClickAdd" nlsid="MSG_ADD" onclick="onClickAdd"/>
<dmf:link name="onClickContainer" nlsid="MSG_CONTAINER" onclick="onClickContainer"/>
<dmf:button name="onClickDown" nlsid="MSG_DOWN" onclick="onClickDown"/>
<dmf:link name="onClickJumpTo" nlsid="MSG_JUMP_TO" onclick="onClickJumpTo"/>
<dmf:button name="onClickRemove" nlsid="MSG_REMOVE" onclick="onClickRemove"/>
<dmf:button name="onClickStartsWith" nlsid="MSG_STARTS_WITH" onclick="onClickStartsWith"/>
<dmf:button name="onClickUp" nlsid="MSG_UP" onclick="onClickUp"/>
</dmf:form>
</body>
</html>
