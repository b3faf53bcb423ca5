<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component doclist (com.seldevia.webcomponent.navigation.doclist.DocList), page "thumbnail". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="doclist_grid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="nav_filter" onselect="onSelectTypeFilter"/></p>
<p><dmf:hidden name="oldfolderpath"/></p>
<p><dmfx:richtextdisplay name="folder_description"/></p>
<p><dmf:panel name="banner_background"></dmf:panel></p>
<p><dmfx:roombanner name="banner"/></p>
<p><dmf:breadcrumb name="doclist_breadcrumb" onclick="onClickFolderPath"/></p>
<p><dmf:label name="doclist_title"/></p>
<p><dmf:checkbox name="chkthumbs" onclick="onClickThumbnails"/></p>
<p><dmf:button name="btnthumbs" nlsid="MSG_BTNTHUMBS"/></p>
<p><dmf:button name="btndetail" nlsid="MSG_BTNDETAIL"/></p>
<p><dmf:button name="btn_onClickObject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/></p>
<p><dmf:button name="btn_onClickDetails" nlsid="MSG_CLICK_DETAILS" onclick="onClickDetails"/></p>
<p><dmf:button name="btn_onClickColumnsPrefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
