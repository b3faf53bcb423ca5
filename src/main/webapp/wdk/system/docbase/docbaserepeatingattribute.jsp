<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component docbaserepeatingattribute (com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttribute), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="openlistLabelPanel"></dmf:panel></p>
<p><dmf:panel name="valueAssistancePanel"></dmf:panel></p>
<p><dmf:listbox name="va"/></p>
<p><dmf:datetime name="noVAdateTimeAddEntry"/></p>
<p><dmf:label name="attrLabel"/></p>
<p><dmf:label name="attrLabel2"/></p>
<%@ include file="/wdk/system/docbase/repeatingvalues.jspf" %>
<p><dmf:listbox name="attrvalue"/></p>
<p><dmf:text name="noVAaddEntry"/></p>
<p><dmf:text name="addEntry"/></p>
<p><dmf:label name="attrError"/></p>
<p><dmf:button name="addbutton" nlsid="MSG_ADDBUTTON" onclick="onClickAdd"/></p>
<p><dmf:hidden name="hiddenControl"/></p>
<p><dmf:hidden name="hiddenVaControl"/></p>
<p><dmf:panel name="noVAbooleanPanel"></dmf:panel></p>
<p><dmf:panel name="noVAdatetimePanel"></dmf:panel></p>
<p><dmf:panel name="noVAdefaultPanel"></dmf:panel></p>
<p><dmf:panel name="booleanPanel"></dmf:panel></p>
<p><dmf:panel name="datetimePanel"></dmf:panel></p>
<p><dmf:panel name="defaultPanel"></dmf:panel></p>
<p><dmf:checkbox name="noVAbooleanAddEntry"/></p>
<p><dmf:label name="selectLabel"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:button name="btn_onClickAdd" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"/></p>
<p><dmf:button name="btn_onClickEdit" nlsid="MSG_CLICK_EDIT" onclick="editValue" runatclient="true"/></p>
<p><dmf:button name="btn_onClickCancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/></p>
<p><dmf:button name="btn_onClickOK" nlsid="MSG_CLICK_OK" onclick="onClickOK"/></p>
</dmf:form>
<%@ include file="/wdk/system/docbase/repeatingvalueedit.jspf" %>
</body>
</html>
