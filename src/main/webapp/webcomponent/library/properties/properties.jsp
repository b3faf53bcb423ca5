<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- properties (com.seldevia.webcomponent.library.properties.Properties). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="a_content_type"/>
<dmf:bookmarklink name="bookmark"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:label name="error_msg"/>
<dmf:panel name="gototarget_panel"><dmf:link name="gototarget" nlsid="MSG_GOTO_TARGET_CLICK" onclick="onGotoTargetClick"/></dmf:panel>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmfx:docbaseicon name="icon"/>
<dmf:panel name="lastrefreshed_panel"></dmf:panel>
<dmf:label name="object_name"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:label name="r_last_refresh"/>
<dmf:label name="r_object_type"/>
<dmf:tabbar name="tabs"/>
<dmfx:thumbnail name="thumbnail"/>
<dmf:panel name="thumbnail_panel"></dmf:panel>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmfx:containerinclude/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
</dmf:form>
</body>
</html>
