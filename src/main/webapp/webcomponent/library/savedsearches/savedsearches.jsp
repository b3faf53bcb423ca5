<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- savedsearches (com.seldevia.webcomponent.library.savedsearches.SavedSearches). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="_savedsearches_grid" paged="true">
<tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sortowner" column="owner_name" nlsid="MSG_OWNER"/></th></tr>
<dmf:datagridrow>
<td><dmfx:actionlink name="runsearch" action="runsearch" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink></td>
<td><dmf:label datafield="owner_name"/></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<dmf:panel name="closepanel"></dmf:panel>
<dmf:datadropdownlist name="filterctrl"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="onClickClose" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
