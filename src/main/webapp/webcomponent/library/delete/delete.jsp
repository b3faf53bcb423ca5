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
<p><dmfx:docbaseobject name="object"/><dmfx:docbaseattributevalue name="attr_value_object_name" object="object" attribute="object_name" readonly="true"/></p>
<dmf:panel name="linkoptions"><p><dmf:radio name="deleteonlyfilelink" group="deleteoption"/></p></dmf:panel>
<p><dmf:radio name="deletereference" group="deleteoption"/></p>
<p><dmf:label name="deletereplicamessage"/></p>
<dmf:panel name="versionoptions">
<p><dmf:label name="deleteversionmessage"/></p>
<p><dmf:radio name="deleteselectedversion" group="deleteoption" nlsid="MSG_DELETE_SELECTED_VERSION"/></p>
<p><dmf:radio name="deleteallversions" group="deleteoption" nlsid="MSG_DELETE_ALL_VERSIONS"/></p>
</dmf:panel>
<dmf:panel name="vdmoptions">
<p><dmf:radio name="deletefilenotdescendents" group="vdmoption" nlsid="MSG_DELETE_NOT_DESCENDANTS"/></p>
<p><dmf:radio name="deletefileanddescendents" group="vdmoption" nlsid="MSG_DELETE_DESCENDANTS"/></p>
</dmf:panel>
<dmf:panel name="assemblyoptions"><p><dmf:radio name="deleteonlyassembly" nlsid="MSG_DELETE_ONLY_ASSEMBLY"/></p></dmf:panel>
</dmf:form>
</body>
</html>
