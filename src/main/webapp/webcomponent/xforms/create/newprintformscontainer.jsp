<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component newprintformscontainer (com.seldevia.webcomponent.xforms.create.NewPrintFormsContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="title"/></p>
<p><dmf:button name="next" onclick="onNext" label="next"/></p>
<p><dmf:button name="prev" onclick="onPrev" label="prev"/></p>
<p><dmf:button name="close" onclick="onClose" label="close"/></p>
<p><dmf:button name="ok" onclick="onOk" label="ok"/></p>
<p><dmf:button name="cancel" onclick="onCancel" label="cancel"/></p>
<p><dmf:button name="help" label="help"/></p>
<p><dmfx:containerinclude/></p>
</dmf:form>
</body>
</html>
