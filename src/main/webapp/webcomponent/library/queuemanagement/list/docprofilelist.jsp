<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- docprofilelist (com.seldevia.webcomponent.library.queuemanagement.list.DocProfileList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/>
<p><dmf:dropdownlist name="__FILTER_DROP_DOWN" onselect="onChangeFilter"><dmf:option value="0" nlsid="MSG_MY_DOCPROFILES"/><dmf:option value="1" nlsid="MSG_ALL_DOCPROFILES"/></dmf:dropdownlist></p>
<dmf:datagrid name="__DOC_PROFILE_DATA_GRID">
<tr><th><dmf:label nlsid="MSG_NAME"/></th></tr>
<dmf:datagridrow><td><dmfx:actionlink name="docprofilename" action="properties" datafield="doc_profile_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" value="dmc_workqueue_doc_profile"/></dmfx:actionlink></td></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_DOCPROFILES"/></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
