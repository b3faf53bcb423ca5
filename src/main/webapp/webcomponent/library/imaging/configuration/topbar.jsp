<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component topbar, generalconfig (com.seldevia.webcomponent.library.imaging.configuration.TopBar), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="title"/></p>
<p><dmf:radio name="radioAutoFitTbh" group="radioAutoFitTbh_group" nlsid="MSG_RADIO_AUTO_FIT_TBH"/></p>
<p><dmf:radio name="radioSetFixedTbh" group="radioSetFixedTbh_group" nlsid="MSG_RADIO_SET_FIXED_TBH"/></p>
<p><dmf:text name="heightPixels"/> <dmf:rangevalidator name="heightvalidator" controltovalidate="heightPixels" type="integer" minvalue="1" maxvalue="80" nlsid="MSG_HEIGHT_RANGE"/></p>
<p><dmf:text name="logoPath"/></p>
<p><dmf:radio name="placeLeftLogoPos" group="placeLeftLogoPos_group" nlsid="MSG_PLACE_LEFT_LOGO_POS"/></p>
<p><dmf:radio name="placeRightLogoPos" group="placeRightLogoPos_group" nlsid="MSG_PLACE_RIGHT_LOGO_POS"/></p>
<p><dmf:text name="loginLogoPath"/></p>
<p><dmf:datagrid name="viewerFormat" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:datadropdownlist name="_recanProc"/></p>
</dmf:form>
</body>
</html>
