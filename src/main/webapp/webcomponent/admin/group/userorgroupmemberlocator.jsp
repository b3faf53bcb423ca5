<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component userorgroupmemberlocator (com.seldevia.webcomponent.admin.group.UserOrGroupMemberLocator), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="_remove_objects" paged="true">
  <tr><th><dmf:label nlsid="MSG_SELECTED"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:link name="removelink" runatclient="true" onclick="removeLocatorItem" datafield="object_name"><dmf:argument name="id" datafield="r_object_id"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:hidden name="addobjectids"/></p>
<p><dmf:datagrid name="_add_objects" paged="true">
  <tr><th><dmf:label nlsid="MSG_USERS_AND_GROUPS"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:link name="addlink" runatclient="true" onclick="addLocatorItem" datafield="objname"><dmf:argument name="id" datafield="r_object_id"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<%-- a row's name chooses it (or takes it out of the chosen ones): its id goes into the id field the Add (Remove) button reads --%>
<script type="text/javascript">
function chooseLocatorItem(id, field, button)
{
    var elements = document.forms[0].elements;
    var target = null;
    for (var i = 0; i < elements.length; i++)
    {
        if (elements[i].name.match("_" + field + "_0$"))
            elements[i].value = id;
        else if (elements[i].name.match("_" + button + "_0$"))
            target = elements[i];
    }
    target.click();
}
function addLocatorItem(obj, id) { chooseLocatorItem(id, "addobjectids", "btn_onClickAdd"); }
function removeLocatorItem(obj, id) { chooseLocatorItem(id, "removeobjectids", "btn_onClickRemove"); }
</script>
<p><dmf:hidden name="removeobjectids"/></p>
<p><dmf:hidden name="_hidden_name_fiterstring"/></p>
<p><dmf:promptedtext name="_name_fiterstring" nlsid="MSG_FILTER" onclick="onClickStartsWith"/></p>
<p><dmf:button name="upOneLevelButton" nlsid="MSG_UPONELEVELBUTTON" onclick="onClickUpOneLevel"/></p>
<p><dmf:panel name="_web_path_panel"></dmf:panel></p>
<p><dmf:panel name="remove_header_panel"></dmf:panel></p>
<p><dmf:panel name="remove_body_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_header_panel"></dmf:panel></p>
<p><dmf:panel name="arrange_body_panel"><dmf:button name="moveup" nlsid="MSG_CLICK_UP" onclick="onClickUp"/> <dmf:button name="movedown" nlsid="MSG_CLICK_DOWN" onclick="onClickDown"/></dmf:panel></p>
<p><dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/></p>
<p style="display:none"><dmf:button name="btn_onClickAdd" label="Add" onclick="onClickAdd"/></p>
<p style="display:none"><dmf:button name="btn_onClickRemove" label="Remove" onclick="onClickRemove"/></p>
</dmf:form>
</body>
</html>
