<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- searchstore (com.seldevia.webcomponent.library.savedsearches.SearchStore). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="savedsearches_grid">
<tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sortowner" column="owner_name" nlsid="MSG_OWNER"/></th><th><dmf:datasortlink name="sortmodified" column="r_modify_date" mode="numeric" nlsid="MSG_MODIFIED"/></th><th></th></tr>
<dmf:datagridrow>
<td><dmfx:actionlink name="runsearch" action="runsearch" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink></td>
<td><dmf:label datafield="owner_name"/></td>
<td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td>
<%-- the row's actions where their preconditions allow: its stored results (has_results), edit in the advanced search
     (a query builder search, query_type), delete (the delete dialog of a dm_smart_list) --%>
<td><dmfx:actionlink name="viewsavedsearchresults" action="viewsavedsearchresults" nlsid="MSG_VIEW_SAVED_RESULTS" showifdisabled="false"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="hasresults" datafield="has_results"/></dmfx:actionlink>
<dmfx:actionlink name="viewsearch" action="viewsearch" nlsid="MSG_EDIT" showifdisabled="false"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="querydeftype" datafield="query_type"/></dmfx:actionlink>
<dmfx:actionlink name="delete" action="delete" nlsid="MSG_DELETE"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink></td>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_SAVED_SEARCHES_NODATA"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:datadropdownlist name="savedsearchesusersselection" onselect="onUserSelection"><dmf:dataoptionlist><dmf:option datafield="usersavedsearches" labeldatafield="usersavedsearchesNls"/></dmf:dataoptionlist></dmf:datadropdownlist>
<dmf:panel name="searchtemplate_panel"><dmf:link name="searchtemplate_link" nlsid="MSG_TEMPLATE" onclick="onClickTemplate"/></dmf:panel>
<dmfx:actionbutton name="exporttocsv" action="exporttocsv" nlsid="MSG_EXPORT_TO_CSV"/>
</dmf:form>
</body>
</html>
