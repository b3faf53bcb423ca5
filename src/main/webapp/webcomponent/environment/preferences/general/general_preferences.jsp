<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component general_preferences (com.seldevia.webcomponent.environment.preferences.general.GeneralPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="checkoutPathLabel"/></p>
<p><dmf:datadropdownlist name="resourceFolders"/></p>
<p><dmf:checkbox name="accessibilityOption"/></p>
<p><dmf:checkbox name="displayHiddenObjectOption"/></p>
<p><dmf:panel name="autoCompletePanel"></dmf:panel></p>
<p><dmf:checkbox name="Option"/></p>
<p><dmf:checkbox name="dragDropPluginOption"/></p>
<p><dmf:panel name="enableDragDropPluginPanel"></dmf:panel></p>
<p><dmf:datadropdownlist name="networkLocationDropDown"/></p>
<p><dmf:checkbox name="oleScanEnable"/></p>
<p><dmf:panel name="oleScanPanel"></dmf:panel></p>
<p><dmf:datagrid name="componentDatagrid" paged="true">
  <tr><th>arglist</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="arglist"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:panel name="changeCheckoutPathPanel"></dmf:panel></p>
<p><dmf:link name="checkoutPathLink" nlsid="MSG_CHECKOUTPATHLINK"/></p>
<p><dmf:panel name="networkLocationPanel"></dmf:panel></p>
<p><dmfx:docbaseselector name="docbaseSelector"/></p>
<p><dmf:button name="btn_onClickRemove" label="Click Remove" onclick="onClickRemove"/></p>
<p><dmf:button name="btn_onChangeUcfCheckoutLocation" label="Change Ucf Checkout Location" onclick="onChangeUcfCheckoutLocation"/></p>
<p><dmf:button name="btn_onReset" label="Reset" onclick="onReset"/></p>
<p><dmf:button name="btn_onRequestAuthentication" label="Request Authentication" onclick="onRequestAuthentication"/></p>
</dmf:form>
</body>
</html>
