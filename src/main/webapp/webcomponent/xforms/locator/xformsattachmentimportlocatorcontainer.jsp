<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformsattachmentimportlocatorcontainer (com.seldevia.webcomponent.xforms.locator.XFormsAttachmentImportLocatorContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:iconwell name="iconwell" onclick="onClickIcon"/></p>
<p><dmfx:docbaseselector name="docbaseSelector"/></p>
<p><dmf:label name="docbaseSelectorTitle"/></p>
<p><dmf:label name="docbaselabel"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/></p>
<p><dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="btn_onClickIcon" nlsid="MSG_CLICK_ICON" onclick="onClickIcon"/></p>
<p><dmf:button name="btn_onClickObject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/></p>
<p><dmf:button name="btn_onRequestAuthentication" nlsid="MSG_REQUEST_AUTHENTICATION" onclick="onRequestAuthentication"/></p>
<p><dmf:button name="btn_onRequestRefresh" nlsid="MSG_REQUEST_REFRESH" onclick="onRequestRefresh"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
