<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component deletefolder (com.seldevia.webcomponent.library.delete.DeleteFolder), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="deleteallfolderlinks"/></p>
<p><dmf:radio name="deleteallversions"/></p>
<p><dmf:radio name="deletecurrentversion"/></p>
<p><dmf:radio name="deletefolderdeep"/></p>
<p><dmf:radio name="deleteonlyfolderlink"/></p>
<p><dmf:radio name="deleteonlyvdm"/></p>
<p><dmf:radio name="deletereference"/></p>
<p><dmf:label name="deletereplicamessage"/></p>
<p><dmf:radio name="deleteselectedfolder"/></p>
<p><dmf:radio name="deletevdmanddescendants"/></p>
<p><dmf:panel name="folderoptions"></dmf:panel></p>
<p><dmf:panel name="linkoptions"></dmf:panel></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:panel name="vdmoptions"></dmf:panel></p>
<p><dmf:panel name="versionoptions"></dmf:panel></p>
</dmf:form>
</body>
</html>
