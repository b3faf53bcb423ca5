<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspaceerrordialog (com.seldevia.webcomponent.library.imaging.messagebar.TaskSpaceErrorDialog), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="forceModalJs"></dmf:panel></p>
<p><dmf:button name="errorDialogOkButton" nlsid="MSG_ERROR_DIALOG_OK_BUTTON" onclick="onOk"/></p>
<p><dmf:label name="firstErrorMessage"/></p>
<p><dmf:label name="firstErrorDetail"/></p>
<p><dmf:panel name="secondErrorPanel"></dmf:panel></p>
<p><dmf:panel name="thirdErrorPanel"></dmf:panel></p>
<p><dmf:panel name="moreErrorsPanel"></dmf:panel></p>
<p><dmf:panel name="showOrHidePanel"></dmf:panel></p>
<p><dmf:label name="secondErrorMessage"/></p>
<p><dmf:label name="secondErrorDetail"/></p>
<p><dmf:label name="thirdErrorMessage"/></p>
<p><dmf:label name="thirdErrorDetail"/></p>
<p><dmf:datagrid name="moreErrorsDataGrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:link name="lnk_onClickShowOrHideLink" nlsid="MSG_CLICK_SHOW_OR_HIDE_LINK" onclick="onClickShowOrHideLink"/></p>
</dmf:form>
</body>
</html>
