<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component eroomproperties (com.seldevia.webtop.eroom.Properties), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tabbar name="tabs"/></p>
<p><dmfx:containerinclude/></p>
<p><dmf:label name="error_msg"/></p>
<p><dmfx:docbaseicon name="icon"/></p>
<p><dmf:label name="object_name"/></p>
<p><dmf:label name="r_object_type"/></p>
<p><dmf:label name="a_content_type"/></p>
<p><dmf:bookmarklink name="bookmark"/></p>
<p><dmf:panel name="gototarget_panel"></dmf:panel></p>
<p><dmf:label name="r_last_refresh"/></p>
<p><dmf:panel name="lastrefreshed_panel"></dmf:panel></p>
<p><dmf:panel name="thumbnail_panel"></dmf:panel></p>
<p><dmfx:thumbnail name="thumbnail"/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/></p>
<p><dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="btn_onCancelNewFile" nlsid="MSG_CANCEL_NEW_FILE" onclick="onCancelNewFile"/></p>
<p><dmf:button name="btn_onGotoTargetClick" nlsid="MSG_GOTO_TARGET_CLICK" onclick="onGotoTargetClick"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
