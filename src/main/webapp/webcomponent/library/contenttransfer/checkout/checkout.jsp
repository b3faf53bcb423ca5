<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component checkout (com.seldevia.webcomponent.library.contenttransfer.checkout.Checkout), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmfx:docbaseobject name="object"/><dmfx:docbaseattributevalue name="attr_value_object_name" object="object" attribute="object_name" readonly="true"/></p>
<dmf:panel name="vdmoptions">
<p><dmf:radio name="nodescendents" group="vdmoptiongroup" nlsid="MSG_NO_DESCENDANTS" value="true"/>
<dmf:radio name="alldescendents" group="vdmoptiongroup" nlsid="MSG_ALL_DESCENDANTS"/></p>
</dmf:panel>
<dmf:panel name="xmlvdmoptions">
<p><dmf:radio name="xmlrootonly" group="xmlvdmoptiongroup" nlsid="MSG_XML_ROOT_ONLY" value="true"/>
<dmf:radio name="xmlrootdownloaddescendents" group="xmlvdmoptiongroup" nlsid="MSG_XML_ROOT_DOWNLOAD_DESCENDANTS"/></p>
</dmf:panel>
</dmf:form>
</body>
</html>
