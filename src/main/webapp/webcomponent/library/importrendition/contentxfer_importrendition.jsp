<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component contentxfer_importrendition (com.seldevia.webcomponent.library.importrendition.ImportRendition), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="appletoptions"></dmf:panel></p>
<p><dmf:filebrowse name="fileBrowse"/></p>
<p><dmf:datadropdownlist name="formatList"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:panel name="httpoptions"></dmf:panel></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmfx:docbaseobject name="object"/></p>
</dmf:form>
</body>
</html>
