<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component edittimer (com.seldevia.webcomponent.library.imaging.processconsole.EditTimer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datetime name="timer_date"/></p>
<p><dmf:panel name="template_panel_control"></dmf:panel></p>
<p><dmf:label name="timer_name"/></p>
<p><dmf:link name="template_link_control" nlsid="MSG_TEMPLATE_LINK_CONTROL"/></p>
<p><dmf:link name="template_link_image_control" nlsid="MSG_TEMPLATE_LINK_IMAGE_CONTROL"/></p>
<p><dmf:link name="lnk_onShowOrHideInfo" nlsid="MSG_SHOW_OR_HIDE_INFO" onclick="onShowOrHideInfo"/></p>
<p><dmf:button name="btn_onClickPriorityModule" nlsid="MSG_CLICK_PRIORITY_MODULE" onclick="onClickPriorityModule"/></p>
</dmf:form>
</body>
</html>
