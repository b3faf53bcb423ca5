<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component iconwelltest (com.seldevia.web.samples.IconWellTest), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:iconwell name="iconWell"/></p>
<p><dmf:dropdownlist name="align"/></p>
<p><dmf:checkbox name="vertical"/></p>
<p><dmf:checkbox name="enabled"/></p>
<p><dmf:checkbox name="visible"/></p>
<p><dmf:checkbox name="border"/></p>
<p><dmf:button name="btn_onApplyRefresh" nlsid="MSG_APPLY_REFRESH" onclick="onApplyRefresh"/></p>
<p><dmf:button name="btn_onClickIcon" nlsid="MSG_CLICK_ICON" onclick="onClickIcon"/></p>
</dmf:form>
</body>
</html>
