<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Components docbaserepeatingattribute (com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttribute) and multiobjectsdocbaserepeatingattribute (its subclass MultiObjectsDocbaseRepeatingAttribute), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the entry of the attribute's type: initPanels shows the panel holding it (with value assistance its list, and
     the entry only where the list is open), hides the others --%>
<p><dmf:label name="selectLabel"/></p>
<dmf:panel name="valueAssistancePanel"><p><dmf:listbox name="va"/></p>
<dmf:panel name="openlistLabelPanel"></dmf:panel></dmf:panel>
<p><dmf:label name="attrLabel"/>
<dmf:panel name="noVAbooleanPanel"><dmf:checkbox name="noVAbooleanAddEntry"/></dmf:panel>
<dmf:panel name="noVAdatetimePanel"><dmf:datetime name="noVAdateTimeAddEntry"/></dmf:panel>
<dmf:panel name="noVAdefaultPanel"><dmf:text name="noVAaddEntry"/></dmf:panel>
<dmf:panel name="booleanPanel"><dmf:checkbox name="booleanAddEntry"/></dmf:panel>
<dmf:panel name="datetimePanel"><dmf:datetime name="dateTimeAddEntry"/></dmf:panel>
<dmf:panel name="defaultPanel"><dmf:text name="addEntry"/></dmf:panel>
<dmf:button name="addbutton" nlsid="MSG_ADDBUTTON" onclick="onClickAdd"/></p>
<p><dmf:label name="attrError"/></p>
<p><dmf:label name="attrLabel2"/></p>
<%@ include file="/wdk/system/docbase/repeatingvalues.jspf" %>
<p><dmf:listbox name="attrvalue"/></p>
<p><dmf:hidden name="hiddenControl"/></p>
<p><dmf:hidden name="hiddenVaControl"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:button name="btn_onClickEdit" nlsid="MSG_CLICK_EDIT" onclick="editValue" runatclient="true"/></p>
<p><dmf:button name="btn_onClickCancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/></p>
<p><dmf:button name="btn_onClickOK" nlsid="MSG_CLICK_OK" onclick="onClickOK"/></p>
</dmf:form>
<%@ include file="/wdk/system/docbase/repeatingvalueedit.jspf" %>
</body>
</html>
