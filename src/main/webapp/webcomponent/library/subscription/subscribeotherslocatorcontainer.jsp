<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- subscribeotherslocatorcontainer (com.seldevia.webcomponent.library.subscription.SubscribeOthersLocatorContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmfx:docbaseselector name="docbaseSelector"/>
<dmf:label name="docbaseSelectorTitle"/>
<dmf:label name="docbaselabel"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:iconwell name="iconwell" onclick="onClickIcon"/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
<dmf:button name="onClickIcon" nlsid="MSG_ICON" onclick="onClickIcon"/>
<dmf:button name="onClickObject" nlsid="MSG_OBJECT" onclick="onClickObject"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onRequestAuthentication" nlsid="MSG_REQUEST_AUTHENTICATION" onclick="onRequestAuthentication"/>
<dmf:button name="onRequestRefresh" nlsid="MSG_REQUEST_REFRESH" onclick="onRequestRefresh"/>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
