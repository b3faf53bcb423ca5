<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- menubar (com.seldevia.webcomponent.library.menubar.MenuBar). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="a_content_type"/>
<dmf:panel name="accessfooterpanel"></dmf:panel>
<dmf:panel name="accessheaderlinkspanel"></dmf:panel>
<dmf:panel name="accessheaderpanel"></dmf:panel>
<dmf:bookmarklink name="bookmark"/>
<dmf:image name="farleftimg"/>
<dmf:image name="farrightimg"/>
<dmfx:docbaseicon name="icon"/>
<dmf:menugroup name="menugroup"/>
<dmf:label name="object_name"/>
<dmf:label name="r_object_type"/>
<dmf:label name="title_label"/>
<dmf:label name="title_label_window"/>
<dmf:button name="onCancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="onComponentReturn" nlsid="MSG_COMPONENT_RETURN" onclick="onComponentReturn"/>
</dmf:form>
</body>
</html>
