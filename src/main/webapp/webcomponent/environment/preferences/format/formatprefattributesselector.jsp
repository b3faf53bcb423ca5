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
<p><dmf:link name="lnkAppsView" label="lnkAppsView"/></p>
<p><dmf:link name="lnkAppsEdit" label="lnkAppsEdit"/></p>
<p><dmf:button name="btn_onClickViewAppLink" label="ClickViewAppLink" onclick="onClickViewAppLink"/></p>
<p><dmf:button name="btn_onClickEditAppLink" label="ClickEditAppLink" onclick="onClickEditAppLink"/></p>
</dmf:form>
</body>
</html>
