<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- imagepicker (com.seldevia.webcomponent.library.richtext.ImagePicker). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:hidden name="FileBrowseCtrlName"/>
<dmf:button name="onOk" nlsid="MSG_OK" onclick="onOk"/>
</dmf:form>
</body>
</html>
