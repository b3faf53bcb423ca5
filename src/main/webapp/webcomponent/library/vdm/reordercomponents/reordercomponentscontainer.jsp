<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/contentxfer.tld" prefix="dmfcx" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reordercomponentscontainer (com.seldevia.webcomponent.library.vdm.reordercomponents.ReorderComponentsContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmf:datagrid name="__WARNING_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmfcx:checkoutapplet name="checkoutapplet"/>
<dmf:listbox name="componentslist"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmfx:docbaseicon name="obj_icon"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
<dmf:progressbar name="progressbar"/>
<dmfcx:dmapplet name="utilappletgetuserdir"/>
<dmf:button name="onCheckAppletComplete" nlsid="MSG_CHECK_APPLET_COMPLETE" onclick="onCheckAppletComplete"/>
<dmf:button name="onCheckoutClientSideDone" nlsid="MSG_CHECKOUT_CLIENT_SIDE_DONE" onclick="onCheckoutClientSideDone"/>
<dmf:button name="onClickDown" nlsid="MSG_DOWN" onclick="onClickDown"/>
<dmf:button name="onClickUp" nlsid="MSG_UP" onclick="onClickUp"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onContentTransferError" nlsid="MSG_CONTENT_TRANSFER_ERROR" onclick="onContentTransferError"/>
<dmf:button name="onContentTransferServiceComplete" nlsid="MSG_CONTENT_TRANSFER_SERVICE_COMPLETE" onclick="onContentTransferServiceComplete"/>
<dmf:button name="onContinueAfterWarning" nlsid="MSG_CONTINUE_AFTER_WARNING" onclick="onContinueAfterWarning"/>
<dmf:button name="onGetUserDir" nlsid="MSG_GET_USER_DIR" onclick="onGetUserDir"/>
<dmf:button name="onInstallComplete" nlsid="MSG_INSTALL_COMPLETE" onclick="onInstallComplete"/>
<dmf:button name="onNeedInstall" nlsid="MSG_NEED_INSTALL" onclick="onNeedInstall"/>
<dmf:button name="onNoVMInstalled" nlsid="MSG_NO_VMINSTALLED" onclick="onNoVMInstalled"/>
<dmf:button name="onStopAutoCommit" nlsid="MSG_STOP_AUTO_COMMIT" onclick="onStopAutoCommit"/>
<dmf:button name="onVerifyInstallComplete" nlsid="MSG_VERIFY_INSTALL_COMPLETE" onclick="onVerifyInstallComplete"/>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
