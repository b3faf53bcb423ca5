<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- processorprofilelist (com.seldevia.webcomponent.library.queuemanagement.list.ProcessorProfileList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb"/>
<dmf:dropdownlist name="filter" onselect="onSelectTypeFilter"/>
<dmf:promptedtext name="jumptotextbox"/>
<dmf:panel name="listpanel"></dmf:panel>
<dmf:label name="logindomainlabel"/>
<dmf:label name="loginnamelabel"/>
<dmfx:actionmultiselect name="multiuser"/>
<dmf:text name="searchtextboxdomain"/>
<dmf:text name="searchtextboxgroup"/>
<dmf:text name="searchtextboxname"/>
<dmf:text name="searchtextboxosname"/>
<dmf:datagrid name="userlistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClickJumpTo" nlsid="MSG_JUMP_TO" onclick="onClickJumpTo"/>
<dmf:button name="onSearchClick" nlsid="MSG_SEARCH_CLICK" onclick="onSearchClick"/>
<dmf:button name="onShowAllUserClick" nlsid="MSG_SHOW_ALL_USER_CLICK" onclick="onShowAllUserClick"/>
<dmf:button name="onSortUserList" nlsid="MSG_SORT_USER_LIST" onclick="onSortUserList"/>
<dmf:button name="onUpdateData" nlsid="MSG_UPDATE_DATA" onclick="onUpdateData"/>
</dmf:form>
</body>
</html>
