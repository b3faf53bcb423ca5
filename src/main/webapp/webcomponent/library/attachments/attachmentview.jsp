<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component attachmentview (com.seldevia.webcomponent.library.attachments.AttachmentView), page start. --%>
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
<p><dmf:breadcrumb name="doclist_breadcrumb"/></p>
<dmf:datagrid name="doclist_grid" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:label name="doclist_title"/></p>
<p><dmfx:richtextdisplay name="folder_description"/></p>
<p><dmf:dropdownlist name="nav_filter"/></p>
<p><dmf:hidden name="oldfolderpath"/></p>
<p><dmf:button name="clickobject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/> <dmf:button name="clickdetails" nlsid="MSG_CLICK_DETAILS" onclick="onClickDetails"/> <dmf:button name="clickcolumnsprefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
