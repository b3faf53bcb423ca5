<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/contentxfer.tld" prefix="dmfcx" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component userimportcontainer (com.seldevia.webcomponent.admin.user.UserImportContainer), page "serviceprogress". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfcx:importapplet name="importapplet"/></p>
<p><dmfcx:serviceprogressfeedback name="serviceprogressfeedback"/></p>
<p><dmf:progressbar name="progressbar"/></p>
<p><dmf:button name="ok" onclick="onOk" label="ok"/></p>
<p><dmf:button name="cancel" onclick="onCancel" label="cancel"/></p>
<p><dmf:button name="help" label="help"/></p>
<p><dmfx:containerinclude/></p>
<p><dmf:button name="btn_onImportUploadComplete" label="ImportUploadComplete" onclick="onImportUploadComplete"/></p>
<p><dmf:button name="btn_onContentTransferServiceComplete" label="ContentTransferServiceComplete" onclick="onContentTransferServiceComplete"/></p>
<p><dmf:button name="btn_onContentTransferError" label="ContentTransferError" onclick="onContentTransferError"/></p>
<p><dmf:button name="btn_onNeedInstall" label="NeedInstall" onclick="onNeedInstall"/></p>
<p><dmf:button name="btn_onInstallComplete" label="InstallComplete" onclick="onInstallComplete"/></p>
<p><dmf:button name="btn_onVerifyInstallComplete" label="VerifyInstallComplete" onclick="onVerifyInstallComplete"/></p>
<p><dmf:button name="btn_onCheckAppletComplete" label="CheckAppletComplete" onclick="onCheckAppletComplete"/></p>
<p><dmf:button name="btn_onGetUserDir" label="GetUserDir" onclick="onGetUserDir"/></p>
<p><dmf:button name="btn_onContinueAfterWarning" label="ContinueAfterWarning" onclick="onContinueAfterWarning"/></p>
<p><dmf:button name="btn_onNoVMInstalled" label="NoVMInstalled" onclick="onNoVMInstalled"/></p>
<p><dmf:button name="btn_onStopAutoCommit" label="StopAutoCommit" onclick="onStopAutoCommit"/></p>
<p><dmf:button name="btn_onPrev" label="Prev" onclick="onPrev"/></p>
<p><dmf:button name="btn_onNext" label="Next" onclick="onNext"/></p>
<p><dmf:button name="btn_onClose" label="Close" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
