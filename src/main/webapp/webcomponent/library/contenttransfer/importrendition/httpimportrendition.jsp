<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component httpimportrendition (com.seldevia.webcomponent.library.contenttransfer.importrendition.HttpImportRendition), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseicon name="obj_icon"/> <dmfx:docbaseobject name="object"/></p>
<p><dmf:label nlsid="MSG_FILE"/> <dmf:filebrowse name="filebrowse"/> <dmf:button name="select" nlsid="MSG_SELECT" onclick="onSelect"/></p>
<p><dmf:label nlsid="MSG_FORMAT"/> <dmf:datadropdownlist name="formatList" onselect="onFormatSelected"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="description"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<dmf:panel name="warningpanel_duplicaterenditions"><p><dmf:label nlsid="MSG_DUPLICATE_RENDITION"/></p></dmf:panel>
</dmf:form>
</body>
</html>
