<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component selectorconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.SelectorConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="profilename"/></p>
<p><dmf:checkbox name="multiselect" nlsid="MSG_MULTISELECT" onclick="onClickedMultiSelect"/></p>
<p><dmf:datagrid name="datagrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:label name="fieldErrorLabel"/></p>
<p><dmf:label name="fieldErrorLabel2"/></p>
</dmf:form>
</body>
</html>
