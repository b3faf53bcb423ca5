<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component multiobjectsdocbasesingleattribute (com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseSingleAttribute), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="varadio" group="varadio"/></p>
<p><dmf:listbox name="va"/></p>
<p><dmf:checkbox name="booleanAddEntry"/></p>
<p><dmf:datetime name="dateTimeAddEntry"/></p>
<p><dmf:text name="addEntry"/></p>
<p><dmf:label name="attrLabel"/></p>
<p><dmf:panel name="datetimePanel"></dmf:panel></p>
<p><dmf:panel name="defaultPanel"></dmf:panel></p>
<p><dmf:panel name="booleanPanel"></dmf:panel></p>
<p><dmf:button name="btn_onClickCancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/></p>
<p><dmf:button name="btn_onClickOK" nlsid="MSG_CLICK_OK" onclick="onClickOK"/></p>
</dmf:form>
</body>
</html>
