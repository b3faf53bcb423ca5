<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- docprofilelist (com.seldevia.webcomponent.library.queuemanagement.list.DocProfileList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__DOC_PROFILE_DATA_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="__FILTER_DROP_DOWN"/>
<dmf:breadcrumb name="breadcrumb"/>
<dmf:button name="onChangeFilter" nlsid="MSG_CHANGE_FILTER" onclick="onChangeFilter"/>
</dmf:form>
</body>
</html>
