<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- searchstoretemplate (com.seldevia.webcomponent.library.searchtemplate.SearchStoreTemplate). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="searchtemplates_grid" paged="true">
<tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sortowner" column="owner_name" nlsid="MSG_OWNER"/></th><th><dmf:datasortlink name="sortmodified" column="r_modify_date" mode="numeric" nlsid="MSG_MODIFIED"/></th></tr>
<dmf:datagridrow>
<td><dmfx:actionlink name="edittemplate" action="edittemplate" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink></td>
<td><dmf:label datafield="owner_name"/></td>
<td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<dmf:datadropdownlist name="searchtemplatesusersselection" onselect="onUserSelection"><dmf:dataoptionlist><dmf:option datafield="usersearchtemplates" labeldatafield="usersearchtemplatesNls"/></dmf:dataoptionlist></dmf:datadropdownlist>
<dmf:panel name="storetemplatespanel"></dmf:panel>
<dmf:link name="searchstore_title_control" nlsid="MSG_SEARCH_STORE" onclick="onClickSearchStore"/>
</dmf:form>
</body>
</html>
