<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- deletenotepage (com.seldevia.webcomponent.library.notepage.DeleteNotePage). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmf:panel name="assemblyoptions"></dmf:panel>
<dmf:radio name="deleteallversions"/>
<dmf:radio name="deletefileanddescendents"/>
<dmf:radio name="deletefilenotdescendents"/>
<dmf:radio name="deleteonlyassembly"/>
<dmf:radio name="deleteonlyfilelink"/>
<dmf:radio name="deletereference"/>
<dmf:label name="deletereplicamessage"/>
<dmf:radio name="deleteselectedversion"/>
<dmf:label name="deleteversionmessage"/>
<dmf:panel name="linkoptions"></dmf:panel>
<dmf:panel name="vdmoptions"></dmf:panel>
<dmf:panel name="versionoptions"></dmf:panel>
</dmf:form>
</body>
</html>
