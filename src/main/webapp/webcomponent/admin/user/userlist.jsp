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
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlink name="newuser" action="userpropertycontainer" nlsid="MSG_NEW_USER"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:dropdownlist name="filter" onselect="onSelectTypeFilter"><dmf:option value="search" nlsid="MSG_FILTER_SEARCH"/><dmf:option value="all" nlsid="MSG_FILTER_ALL"/></dmf:dropdownlist>
<dmf:link name="showallusers" onclick="onShowAllUserClick" nlsid="MSG_USER_LINK_ALL"/></p>
<dmf:panel name="searchseparatorpanelup"></dmf:panel>
<dmf:panel name="searchpanel">
<table>
<tr><td><dmf:label nlsid="MSG_SEARCH_LABEL_NAME"/></td><td><dmf:text name="searchtextboxname"/></td></tr>
<tr><td><dmf:label name="loginnamelabel"/></td><td><dmf:text name="searchtextboxosname"/></td></tr>
<tr><td><dmf:label nlsid="MSG_SEARCH_LABEL_GROUP"/></td><td><dmf:text name="searchtextboxgroup"/></td></tr>
<tr><td><dmf:label name="logindomainlabel"/></td><td><dmf:text name="searchtextboxdomain"/></td></tr>
</table>
<p><dmf:button name="searchbutton" nlsid="MSG_SEARCH" onclick="onSearchClick"/></p>
</dmf:panel>
<dmf:panel name="searchseparatorpanel"></dmf:panel>
<dmf:panel name="linkpanel">
<p><dmf:promptedtext name="jumptotextbox" onclick="onClickJumpTo"/>
<dmf:link name="userlinka" onclick="onSortUserList" label="A"><dmf:argument name="userlink" value="A"/></dmf:link>
<dmf:link name="userlinkall" onclick="onSortUserList" nlsid="MSG_USER_LINK_ALL"><dmf:argument name="userlink" nlsid="MSG_USER_LINK_ALL"/></dmf:link></p>
</dmf:panel>
<dmfx:actionmultiselect name="multiuser">
<dmf:panel name="listpanel">
<dmf:datagrid name="userlistgrid" paged="true">
  <tr><th><dmf:datasortlink name="sortname" column="user_name" nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_DEFAULT_GROUP"/></th><th><dmf:label nlsid="MSG_HOME_REPOSITORY"/></th><th><dmf:label nlsid="MSG_EMAIL"/></th><th></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="userlink" action="userpropertycontainer" datafield="user_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="user_name"/></dmfx:actionlink></td>
    <td><dmf:label datafield="user_group_name"/></td>
    <td><dmf:label datafield="home_docbase"/></td>
    <td><dmf:label datafield="user_address"/></td>
    <td><dmfx:actionlink name="rename" action="userrename" nlsid="MSG_RENAME"><dmf:argument name="objectname" datafield="user_name"/></dmfx:actionlink></td>
  </dmf:datagridrow>
  <tr><td colspan="5"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:panel>
</dmfx:actionmultiselect>
<dmf:panel name="searchpagerpanel"></dmf:panel>
<p><dmf:button name="refresh" nlsid="MSG_REFRESH" onclick="onUpdateData"/></p>
</dmf:form>
</body>
</html>
