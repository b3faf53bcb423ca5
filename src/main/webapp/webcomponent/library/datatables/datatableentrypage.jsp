<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component datatableentrypage (com.seldevia.webcomponent.library.datatables.DataTableEntryPage), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:roombanner name="banner"/></p>
<p><dmf:panel name="banner_background"></dmf:panel></p>
<p><dmf:button name="btndetail" nlsid="MSG_BTNDETAIL"/></p>
<p><dmf:button name="btnthumbs" nlsid="MSG_BTNTHUMBS"/></p>
<p><dmf:checkbox name="chkthumbs"/></p>
<p><dmf:breadcrumb name="datatable_breadcrumb"/></p>
<p><dmf:label name="datatable_mod_date_user"/></p>
<p><dmf:bookmarklink name="datatableentry_bookmark"/></p>
<p><dmf:label name="datatableentry_creator"/></p>
<p><dmf:dropdownlist name="nav_filter"/></p>
<p><dmf:hidden name="oldfolderpath"/></p>
<p><dmf:panel name="panel_edit_datatableentry"></dmf:panel></p>
<p><dmf:button name="clickobject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/> <dmf:button name="clickdetails" nlsid="MSG_CLICK_DETAILS" onclick="onClickDetails"/> <dmf:button name="clickcolumnsprefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
