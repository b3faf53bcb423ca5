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
<p><dmfx:containerinclude/></p>
<p><dmfcx:importapplet name="importapplet"/></p>
<p><dmfcx:serviceprogressfeedback name="serviceprogressfeedback"/></p>
<p><dmf:progressbar name="progressbar"/></p>
<p><dmf:button name="ok" onclick="onOk" nlsid="MSG_OK"/></p>
<p><dmf:button name="cancel" onclick="onCancel" nlsid="MSG_CANCEL"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP"/></p>
<p><dmf:button name="btn_onImportUploadComplete" label="Import Upload Complete" onclick="onImportUploadComplete"/></p>
<p><dmf:button name="btn_onContentTransferServiceComplete" label="Content Transfer Service Complete" onclick="onContentTransferServiceComplete"/></p>
<p><dmf:button name="btn_onContentTransferError" label="Content Transfer Error" onclick="onContentTransferError"/></p>
<p><dmf:button name="btn_onNeedInstall" label="Need Install" onclick="onNeedInstall"/></p>
<p><dmf:button name="btn_onInstallComplete" label="Install Complete" onclick="onInstallComplete"/></p>
<p><dmf:button name="btn_onVerifyInstallComplete" label="Verify Install Complete" onclick="onVerifyInstallComplete"/></p>
<p><dmf:button name="btn_onCheckAppletComplete" label="Check Applet Complete" onclick="onCheckAppletComplete"/></p>
<p><dmf:button name="btn_onGetUserDir" label="Get User Dir" onclick="onGetUserDir"/></p>
<p><dmf:button name="btn_onContinueAfterWarning" label="Continue After Warning" onclick="onContinueAfterWarning"/></p>
<p><dmf:button name="btn_onNoVMInstalled" label="No VMInstalled" onclick="onNoVMInstalled"/></p>
<p><dmf:button name="btn_onStopAutoCommit" label="Stop Auto Commit" onclick="onStopAutoCommit"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
