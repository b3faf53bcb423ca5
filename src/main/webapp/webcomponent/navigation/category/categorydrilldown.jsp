<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component categorydrilldown (com.seldevia.webcomponent.navigation.category.CategoryDrillDown), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="foldergrid" paged="true">
  <tr><th>title</th><th>r_object_id</th><th>i_is_reference</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="title"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="i_is_reference"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:panel name="folderActionsPanel"></dmf:panel></p>
<p><dmf:breadcrumb name="drilldown_breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:datagrid name="docgrid" paged="true">
  <tr><th>title</th><th>r_object_id</th><th>i_is_reference</th><th>object_name</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="title"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="i_is_reference"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:label name="drilldown_title"/></p>
<p><dmf:dropdownlist name="nav_filter" onselect="onSelectTypeFilter"/></p>
<p><dmf:hidden name="oldfolderpath"/></p>
<p><dmf:label name="drilldown_folders"/></p>
<p><dmfx:richtextdisplay name="folder_description"/></p>
<p><dmf:panel name="banner_background"></dmf:panel></p>
<p><dmfx:roombanner name="banner"/></p>
<p><dmf:checkbox name="chkthumbs" onclick="onClickThumbnails"/></p>
<p><dmf:button name="btnthumbs" nlsid="MSG_BTNTHUMBS"/></p>
<p><dmf:button name="btndetail" nlsid="MSG_BTNDETAIL"/></p>
<p><dmf:button name="btn_onClickFolder" label="Click Folder" onclick="onClickFolder"/></p>
<p><dmf:button name="btn_onClickDocument" label="Click Document" onclick="onClickDocument"/></p>
<p><dmf:button name="btn_onClickDetails" label="Click Details" onclick="onClickDetails"/></p>
<p><dmf:button name="btn_onClickColumnsPrefs" label="Click Columns Prefs" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
