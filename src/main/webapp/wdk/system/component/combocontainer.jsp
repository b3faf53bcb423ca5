<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component combocontainer (com.seldevia.web.formext.component.ComboContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:progressbar name="progressbar"/></p>
<p><dmf:button name="ok" onclick="onOk" label="ok"/></p>
<p><dmf:button name="cancel" onclick="onCancel" label="cancel"/></p>
<p><dmf:button name="help" label="help"/></p>
<p><dmfx:containerinclude/></p>
<p><dmf:button name="btn_onStopAutoCommit" label="StopAutoCommit" onclick="onStopAutoCommit"/></p>
<p><dmf:button name="btn_onPrev" label="Prev" onclick="onPrev"/></p>
<p><dmf:button name="btn_onNext" label="Next" onclick="onNext"/></p>
<p><dmf:button name="btn_onClose" label="Close" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
