<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- messagearchivedrilldown (com.seldevia.webcomponent.library.messagearchive.MessageArchiveDrillDown). --%>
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
<dmf:datagrid name="docgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:breadcrumb name="drilldown_breadcrumb"/>
<dmf:label name="drilldown_folders"/>
<dmf:label name="drilldown_title"/>
<dmfx:richtextdisplay name="folder_description"/>
<dmf:datagrid name="foldergrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="nav_filter"/>
<dmf:hidden name="oldfolderpath"/>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onClickDetails" nlsid="MSG_DETAILS" onclick="onClickDetails"/>
<dmf:link name="onClickDocument" nlsid="MSG_DOCUMENT" onclick="onClickDocument"/>
<dmf:link name="onClickFolder" nlsid="MSG_FOLDER" onclick="onClickFolder"/>
<dmf:checkbox name="onClickThumbnails" nlsid="MSG_THUMBNAILS" onclick="onClickThumbnails"/>
</dmf:form>
</body>
</html>
