<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component formatprefattributesselector (com.seldevia.webcomponent.environment.preferences.format.FormatPrefAttributesSelector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="ddlObjectTypes"/></p>
<p><dmf:dropdownlist name="ddlFormatRendition"/></p>
<p><dmf:dropdownlist name="ddlFormatPrimary"/></p>
<p><dmf:dropdownlist name="ddlAppsView"/></p>
<p><dmf:dropdownlist name="ddlAppsEdit"/></p>
<p><dmf:radio name="radioYes" group="radioYes"/></p>
<p><dmf:radio name="radioNo" group="radioNo"/></p>
<p><dmf:link name="lnkAppsView" nlsid="MSG_LNKAPPSVIEW"/></p>
<p><dmf:link name="lnkAppsEdit" nlsid="MSG_LNKAPPSEDIT"/></p>
<p><dmf:button name="btn_onClickViewAppLink" nlsid="MSG_CLICK_VIEW_APP_LINK" onclick="onClickViewAppLink"/></p>
<p><dmf:button name="btn_onClickEditAppLink" nlsid="MSG_CLICK_EDIT_APP_LINK" onclick="onClickEditAppLink"/></p>
</dmf:form>
</body>
</html>
