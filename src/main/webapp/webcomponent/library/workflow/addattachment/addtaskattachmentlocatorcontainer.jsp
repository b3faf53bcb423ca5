<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- addtaskattachmentlocatorcontainer (com.seldevia.webcomponent.library.workflow.addattachment.AddTaskAttachmentLocatorContainer). --%>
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
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmfx:containerinclude/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
</dmf:form>
</body>
</html>
