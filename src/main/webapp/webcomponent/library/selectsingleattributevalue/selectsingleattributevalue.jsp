<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- selectsingleattributevalue (com.seldevia.webcomponent.library.selectsingleattributevalue.SelectSingleAttributeValue). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="addEntry"/>
<dmf:label name="attrLabel"/>
<dmf:checkbox name="booleanAddEntry"/>
<dmf:panel name="booleanPanel"></dmf:panel>
<dmf:datetime name="dateTimeAddEntry"/>
<dmf:panel name="datetimePanel"></dmf:panel>
<dmf:panel name="defaultPanel"></dmf:panel>
<dmf:listbox name="va"/>
<dmf:radio name="varadio"/>
<dmf:button name="onClickCancel" nlsid="MSG_CANCEL" onclick="onClickCancel"/>
<dmf:button name="onClickOK" nlsid="MSG_OK" onclick="onClickOK"/>
</dmf:form>
</body>
</html>
