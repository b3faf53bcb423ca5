<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- policylist (com.seldevia.webcomponent.library.queuemanagement.list.PolicyList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="__BREADCRUMB_CONTROL" onclick="onClickBreadcrumb"/>
<p><dmf:dropdownlist name="__FILTER_CONTROL" onselect="onSelectPolicyFilter"><dmf:option value="0" nlsid="MSG_MY_POLICIES"/><dmf:option value="10" nlsid="MSG_ALL_POLICIES"/></dmf:dropdownlist></p>
<dmf:datagrid name="__DATA_GRID_CONTROL">
<tr><th><dmf:label nlsid="MSG_NAME"/></th></tr>
<dmf:datagridrow><td><dmf:link name="policyname" datafield="policy_name" onclick="onInvokePolicyName"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" value="dmc_workqueue_policy"/></dmf:link></td></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_POLICIES"/></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
