<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- notepage (com.seldevia.webcomponent.library.notepage.NotePage). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:roombanner name="banner"/>
<dmf:panel name="banner_background"></dmf:panel>
<dmf:button name="btndetail" nlsid="MSG_BTNDETAIL"/>
<dmf:button name="btnthumbs" nlsid="MSG_BTNTHUMBS"/>
<dmf:checkbox name="chkthumbs"/>
<dmf:dropdownlist name="nav_filter"/>
<dmfx:richtextdisplay name="notepage_body"/>
<dmf:bookmarklink name="notepage_bookmark"/>
<dmf:breadcrumb name="notepage_breadcrumb"/>
<dmf:label name="notepage_mod_date_user"/>
<dmf:label name="notepage_title"/>
<dmf:hidden name="oldfolderpath"/>
<dmf:panel name="panel_edit_notepage"></dmf:panel>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickDetails" nlsid="MSG_DETAILS" onclick="onClickDetails"/>
<dmf:button name="onClickObject" nlsid="MSG_OBJECT" onclick="onClickObject"/>
<dmf:checkbox name="onClickThumbnails" nlsid="MSG_THUMBNAILS" onclick="onClickThumbnails"/>
</dmf:form>
</body>
</html>
