<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component fxtestcomp (com.seldevia.web.samples.FXTestComp), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:hidden name="serverEvent"/></p>
<p><dmfx:docbaseobject name="test1"/></p>
<p><dmfx:docbaseobject name="test2"/></p>
<p><dmfx:docbaselockicon name="test4"/></p>
<p><dmfx:docbaselockicon name="test5"/></p>
</dmf:form>
</body>
</html>
