<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspacestartworkflowtemplatelocatorcontainer (com.seldevia.webcomponent.library.imaging.workflow.TaskSpaceStartWorkflowTemplateLocatorContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseselector name="docbaseSelector"/></p>
<p><dmf:label name="docbaseSelectorTitle"/></p>
<p><dmf:label name="docbaselabel"/></p>
<p><dmf:breadcrumb name="breadcrumb"/></p>
<p><dmf:tabbar name="tabs"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onClickObject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"/></p>
<p><dmf:button name="btn_onClickIcon" nlsid="MSG_CLICK_ICON" onclick="onClickIcon"/></p>
<p><dmf:button name="btn_onRequestAuthentication" nlsid="MSG_REQUEST_AUTHENTICATION" onclick="onRequestAuthentication"/></p>
<p><dmf:button name="btn_onRequestRefresh" nlsid="MSG_REQUEST_REFRESH" onclick="onRequestRefresh"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
