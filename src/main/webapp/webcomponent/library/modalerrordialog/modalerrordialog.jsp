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
<dmf:button name="errorDialogOkButton" nlsid="MSG_ERROR_DIALOG_OK_BUTTON" onclick="onOk"/>
<dmf:label name="firstErrorDetail"/>
<dmf:label name="firstErrorMessage"/>
<dmf:panel name="forceModalJs"></dmf:panel>
<dmf:datagrid name="moreErrorsDataGrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="moreErrorsPanel"></dmf:panel>
<dmf:label name="secondErrorDetail"/>
<dmf:label name="secondErrorMessage"/>
<dmf:panel name="secondErrorPanel"></dmf:panel>
<dmf:panel name="showOrHidePanel"></dmf:panel>
<dmf:label name="thirdErrorDetail"/>
<dmf:label name="thirdErrorMessage"/>
<dmf:panel name="thirdErrorPanel"></dmf:panel>
<dmf:link name="onClickShowOrHideLink" nlsid="MSG_SHOW_OR_HIDE_LINK" onclick="onClickShowOrHideLink"/>
</dmf:form>
</body>
</html>
