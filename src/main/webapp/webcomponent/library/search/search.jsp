<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- search (com.seldevia.webcomponent.library.search.Search). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="searchTypesDropdown" onselect="onSelectTypeFilter"><dmf:dataoptionlist><dmf:option datafield="seachTypeId" labeldatafield="displayName"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<dmf:datagrid name="doclistgrid" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist></tr>
<dmf:datagridrow>
<dmf:celllist><dmf:celltemplate><td><dmf:link datafield="CURRENT" onclick="onClickObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_RESULTS"/></td></dmf:nodatarow>
<tr><td><dmf:datapaging name="docpager"/></td></tr>
</dmf:datagrid>
<dmf:hidden name="waitRequestId"/>
<dmf:button name="onCloseSearchResults" nlsid="MSG_CLOSE_SEARCH_RESULTS" onclick="onCloseSearchResults"/>
</dmf:form>
</body>
</html>
