<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component multiobjectsattributes (com.seldevia.webcomponent.library.attributes.MultiObjectsAttributes), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:multiobjectsdocbaseattributelist name="attrlist" objects="objs" attrconfigid="attributes"/></p>
<p><dmfx:docbasemultiobjects name="objs"/></p>
</dmf:form>
</body>
</html>
