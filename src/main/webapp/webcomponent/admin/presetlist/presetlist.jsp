<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component presetlist (com.seldevia.webcomponent.admin.presetlist.PresetList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:label name="header"/></p>
<p><dmfx:actionlink name="newpreset" action="editpreset" nlsid="MSG_NEW_PRESET"><dmf:argument name="objectId" value="0000000000000000"/></dmfx:actionlink></p>
<p><dmf:datagrid name="presetlistgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th><th><dmf:label nlsid="MSG_MODIFIED"/></th><th></th></tr>
  <dmf:datagridrow>
    <td><dmf:link name="presetlink" onclick="onClickObject" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectName" datafield="object_name"/></dmf:link></td>
    <td><dmf:label datafield="title"/></td>
    <td><dmf:label datafield="r_modify_date"/></td>
    <td><dmfx:actionlink name="deletelink" action="deletepreset" nlsid="MSG_DELETE"><dmf:argument name="objectName" datafield="object_name"/></dmfx:actionlink></td>
  </dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onClickColumnsPrefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
