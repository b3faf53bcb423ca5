<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component administration (com.seldevia.webcomponent.library.administration.Administration), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label name="_web_administration_header"/></h1>
<dmf:datagrid name="_web_administration_grid" paged="true">
  <dmf:datagridrow>
    <td><dmf:link name="tool" onclick="onComponentJump" datafield="tool_name"><dmf:argument name="__dmfTargetComponent" datafield="comp_id"/></dmf:link></td>
    <td><dmf:label datafield="description"/></td>
  </dmf:datagridrow>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
