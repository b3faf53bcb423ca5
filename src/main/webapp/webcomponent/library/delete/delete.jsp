<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component delete (com.seldevia.webcomponent.library.delete.DeleteDocument), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="assemblyoptions"></dmf:panel></p>
<p><dmf:radio name="deleteallversions"/></p>
<p><dmf:radio name="deletefileanddescendents"/></p>
<p><dmf:radio name="deletefilenotdescendents"/></p>
<p><dmf:radio name="deleteonlyassembly"/></p>
<p><dmf:radio name="deleteonlyfilelink"/></p>
<p><dmf:radio name="deletereference"/></p>
<p><dmf:label name="deletereplicamessage"/></p>
<p><dmf:radio name="deleteselectedversion"/></p>
<p><dmf:label name="deleteversionmessage"/></p>
<p><dmf:panel name="linkoptions"></dmf:panel></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:panel name="vdmoptions"></dmf:panel></p>
<p><dmf:panel name="versionoptions"></dmf:panel></p>
</dmf:form>
</body>
</html>
