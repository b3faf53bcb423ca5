<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component documentviewcomponent (com.seldevia.webcomponent.xforms.docview.DocumentViewComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<dmfx:viewerframework/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the document in its document view form; the form's own triggers raise the component's handlers --%>
<p><dmfx:xforms name="xform1"/></p>
</dmf:form>
</body>
</html>
