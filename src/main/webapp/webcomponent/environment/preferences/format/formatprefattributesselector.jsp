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
<p><dmf:dropdownlist name="ddlObjectTypes" onselect="onSelectObjectType"/></p>
<p><dmf:dropdownlist name="ddlFormatRendition" onselect="onSelectRenditionFormat"/></p>
<p><dmf:dropdownlist name="ddlFormatPrimary" onselect="onSelectPrimaryFormat"/></p>
<p><dmf:dropdownlist name="ddlAppsView" onselect="onSelectViewApplication"/></p>
<p><dmf:dropdownlist name="ddlAppsEdit" onselect="onSelectEditApplication"/></p>
<p><dmf:radio name="radioYes" group="inlineviewer" nlsid="MSG_RADIOYES" onclick="onSelectYesNoRadio"/></p>
<p><dmf:radio name="radioNo" group="inlineviewer" nlsid="MSG_RADIONO" onclick="onSelectYesNoRadio"/></p>
<p><dmf:link name="lnkAppsView" nlsid="MSG_LNKAPPSVIEW" onclick="onClickViewAppLink"/></p>
<p><dmf:link name="lnkAppsEdit" nlsid="MSG_LNKAPPSEDIT" onclick="onClickEditAppLink"/></p>
</dmf:form>
</body>
</html>
