<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/contentxfer.tld" prefix="dmfcx" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component userimportcontainer (com.seldevia.webcomponent.admin.user.UserImportContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<script type="text/javascript" src="<%=request.getContextPath()%>/webcomponent/library/contenttransfer/serviceprogressfeedback.js"></script>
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
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="btn_onImportUploadComplete" nlsid="MSG_IMPORT_UPLOAD_COMPLETE" onclick="onImportUploadComplete"/></p>
<p><dmf:button name="btn_onContentTransferServiceComplete" nlsid="MSG_CONTENT_TRANSFER_SERVICE_COMPLETE" onclick="onContentTransferServiceComplete"/></p>
<p><dmf:button name="btn_onContentTransferError" nlsid="MSG_CONTENT_TRANSFER_ERROR" onclick="onContentTransferError"/></p>
<p><dmf:button name="btn_onNeedInstall" nlsid="MSG_NEED_INSTALL" onclick="onNeedInstall"/></p>
<p><dmf:button name="btn_onInstallComplete" nlsid="MSG_INSTALL_COMPLETE" onclick="onInstallComplete"/></p>
<p><dmf:button name="btn_onVerifyInstallComplete" nlsid="MSG_VERIFY_INSTALL_COMPLETE" onclick="onVerifyInstallComplete"/></p>
<p><dmf:button name="btn_onCheckAppletComplete" nlsid="MSG_CHECK_APPLET_COMPLETE" onclick="onCheckAppletComplete"/></p>
<p><dmf:button name="btn_onGetUserDir" nlsid="MSG_GET_USER_DIR" onclick="onGetUserDir"/></p>
<p><dmf:button name="btn_onContinueAfterWarning" nlsid="MSG_CONTINUE_AFTER_WARNING" onclick="onContinueAfterWarning"/></p>
<p><dmf:button name="btn_onNoVMInstalled" nlsid="MSG_NO_VM_INSTALLED" onclick="onNoVMInstalled"/></p>
<p><dmf:button name="btn_onStopAutoCommit" nlsid="MSG_STOP_AUTO_COMMIT" onclick="onStopAutoCommit"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
