<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- viewassembliescomponent (com.seldevia.webcomponent.library.vdm.viewassemblies.ViewAssembliesComponent). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="cc_breadcrumb"/>
<dmf:label name="cc_object"/>
<dmf:label name="cc_title"/>
<dmf:datagrid name="object_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="versionFilter"/>
<dmf:button name="onClickClose" nlsid="MSG_CLOSE" onclick="onClickClose"/>
<dmf:button name="onClickObject" nlsid="MSG_OBJECT" onclick="onClickObject"/>
<dmf:button name="onSelectFilter" nlsid="MSG_SELECT_FILTER" onclick="onSelectFilter"/>
</dmf:form>
</body>
</html>
