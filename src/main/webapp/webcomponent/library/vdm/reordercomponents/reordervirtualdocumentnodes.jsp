<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reordervirtualdocumentnodes (com.seldevia.webcomponent.library.vdm.reordercomponents.ReorderVirtualDocumentNodes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmf:listbox name="childlist" size="10"/>
<dmfx:docbaseicon name="obj_icon"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="down" nlsid="MSG_DOWN" onclick="onClickDown"/>
<dmf:button name="up" nlsid="MSG_UP" onclick="onClickUp"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
</dmf:form>
</body>
</html>
