<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component formatlist (com.seldevia.webcomponent.admin.format.FormatList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlink name="newformat" action="formatpropertycontainer" nlsid="MSG_NEW_FORMAT"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:text name="jumptotextbox"/> <dmf:button name="jumptobutton" nlsid="MSG_GO" onclick="onClickJumpTo"/></p>
<dmf:datagrid name="formatlistgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th><th><dmf:label nlsid="MSG_EXTENSION"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="formatlink" action="formatpropertycontainer" datafield="name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/></dmfx:actionlink></td>
    <td><dmf:label datafield="description"/></td>
    <td><dmf:label datafield="dos_extension"/></td>
  </dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
