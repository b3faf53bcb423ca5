<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- selectrepeatingattributevalue (com.seldevia.webcomponent.library.selectrepeatingattributevalue.SelectRepeatingAttributeValue). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="addEntry"/>
<dmf:button name="addbutton" nlsid="MSG_ADDBUTTON" onclick="onClickAdd"/>
<dmf:label name="attrError"/>
<dmf:label name="attrLabel"/>
<dmf:label name="attrLabel2"/>
<dmf:listbox name="attrvalue"/>
<dmf:panel name="booleanPanel"></dmf:panel>
<dmf:panel name="datetimePanel"></dmf:panel>
<dmf:panel name="defaultPanel"></dmf:panel>
<dmf:hidden name="hiddenControl"/>
<dmf:hidden name="hiddenText"/>
<dmf:hidden name="hiddenVaControl"/>
<dmf:text name="noVAaddEntry"/>
<dmf:checkbox name="noVAbooleanAddEntry"/>
<dmf:panel name="noVAbooleanPanel"></dmf:panel>
<dmf:datetime name="noVAdateTimeAddEntry"/>
<dmf:panel name="noVAdatetimePanel"></dmf:panel>
<dmf:panel name="noVAdefaultPanel"></dmf:panel>
<dmf:panel name="openlistLabelPanel"></dmf:panel>
<dmf:label name="selectLabel"/>
<dmf:listbox name="va"/>
<dmf:panel name="valueAssistancePanel"></dmf:panel>
<dmf:button name="onClickCancel" nlsid="MSG_CANCEL" onclick="onClickCancel"/>
<dmf:button name="onClickEdit" nlsid="MSG_EDIT" onclick="onClickEdit"/>
<dmf:button name="onClickOK" nlsid="MSG_OK" onclick="onClickOK"/>
</dmf:form>
</body>
</html>
