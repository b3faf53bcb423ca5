<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component userlist (com.seldevia.webcomponent.admin.user.UserList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionmultiselect name="multiuser"/></p>
<p><dmf:datagrid name="userlistgrid" paged="true">
  <tr><th>r_object_id</th><th>user_name</th><th>user_group_name</th><th>home_docbase</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="user_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="user_group_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="home_docbase"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:panel name="listpanel"></dmf:panel></p>
<p><dmf:label name="loginnamelabel"/></p>
<p><dmf:label name="logindomainlabel"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:dropdownlist name="filter" onselect="onSelectTypeFilter"/></p>
<p><dmf:text name="searchtextboxname"/></p>
<p><dmf:text name="searchtextboxosname"/></p>
<p><dmf:text name="searchtextboxgroup"/></p>
<p><dmf:text name="searchtextboxdomain"/></p>
<p><dmf:button name="btn_onUpdateData" label="Update Data" onclick="onUpdateData"/></p>
<p><dmf:button name="btn_onSortUserList" label="Sort User List" onclick="onSortUserList"/></p>
<p><dmf:button name="btn_onShowAllUserClick" label="Show All User Click" onclick="onShowAllUserClick"/></p>
<p><dmf:button name="btn_onSearchClick" label="Search Click" onclick="onSearchClick"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
</dmf:form>
</body>
</html>
