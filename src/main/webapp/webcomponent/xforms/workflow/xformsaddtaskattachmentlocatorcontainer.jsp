<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformsaddtaskattachmentlocatorcontainer (com.seldevia.webcomponent.xforms.workflow.XFormsAddTaskAttachmentLocatorContainer), page "start". --%>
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
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:iconwell name="iconwell"/></p>
<p><dmf:tabbar name="tabs" onclick="onTabSelected"/></p>
<p><dmf:button name="ok" onclick="onOk" label="ok"/></p>
<p><dmf:button name="cancel" onclick="onCancel" label="cancel"/></p>
<p><dmf:button name="help" label="help"/></p>
<p><dmfx:containerinclude/></p>
<p><dmf:button name="btn_onClickObject" label="ClickObject" onclick="onClickObject"/></p>
<p><dmf:button name="btn_onClickIcon" label="ClickIcon" onclick="onClickIcon"/></p>
<p><dmf:button name="btn_onRequestAuthentication" label="RequestAuthentication" onclick="onRequestAuthentication"/></p>
<p><dmf:button name="btn_onRequestRefresh" label="RequestRefresh" onclick="onRequestRefresh"/></p>
<p><dmf:button name="btn_onPrev" label="Prev" onclick="onPrev"/></p>
<p><dmf:button name="btn_onNext" label="Next" onclick="onNext"/></p>
<p><dmf:button name="btn_onClose" label="Close" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
