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
<dmf:breadcrumb name="__BREADCRUMB_CONTROL"/>
<dmf:datagrid name="__DATA_GRID_CONTROL">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="__FILTER_CONTROL"/>
<dmf:link name="onInvokePolicyName" nlsid="MSG_INVOKE_POLICY_NAME" onclick="onInvokePolicyName"/>
<dmf:button name="onSelectPolicyFilter" nlsid="MSG_SELECT_POLICY_FILTER" onclick="onSelectPolicyFilter"/>
</dmf:form>
</body>
</html>
