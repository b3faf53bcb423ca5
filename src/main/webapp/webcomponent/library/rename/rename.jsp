<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- rename (com.seldevia.webcomponent.library.rename.Rename). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<p><dmfx:docbaseicon name="obj_icon"/> <dmf:label nlsid="MSG_NAME"/>
<dmfx:docbaseattributevalue name="attr_value_object_name" object="object" attribute="object_name" required="true"/></p>
</dmf:form>
</body>
</html>
