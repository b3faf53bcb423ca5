<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- modalerrordialog (com.seldevia.webcomponent.library.modalerrordialog.ModalErrorDialog). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the first three errors in panels of their own, the others in the grid --%>
<p class="error"><dmf:label name="firstErrorMessage"/></p>
<p><dmf:label name="firstErrorDetail"/></p>
<dmf:panel name="secondErrorPanel"><p class="error"><dmf:label name="secondErrorMessage"/></p><p><dmf:label name="secondErrorDetail"/></p></dmf:panel>
<dmf:panel name="thirdErrorPanel"><p class="error"><dmf:label name="thirdErrorMessage"/></p><p><dmf:label name="thirdErrorDetail"/></p></dmf:panel>
<dmf:panel name="moreErrorsPanel">
<p><dmf:link name="showOrHideLink" nlsid="MSG_SHOW_ALL" onclick="onClickShowOrHideLink"/></p>
<dmf:panel name="showOrHidePanel">
<dmf:datagrid name="moreErrorsDataGrid">
<dmf:datagridrow><td><dmf:label datafield="message"/></td><td><dmf:label datafield="detail"/></td></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
</dmf:panel>
<dmf:panel name="forceModalJs"></dmf:panel>
<p><dmf:button name="errorDialogOkButton" nlsid="MSG_ERROR_DIALOG_OK_BUTTON" onclick="onOk"/></p>
</dmf:form>
</body>
</html>
