<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component general_preferences (com.seldevia.webcomponent.environment.preferences.general.GeneralPreferences), page "start":
     the general settings; the container's OK writes them (onCommitChanges). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:label nlsid="MSG_THEME"/></td><td><dmf:datadropdownlist name="resourceFolders"><dmf:dataoptionlist><dmf:option datafield="value" labeldatafield="value"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_ACCESSIBILITY"/></td><td><dmf:checkbox name="accessibilityOption"/></td></tr>
<tr><td><dmf:label nlsid="MSG_DISPLAY_HIDDEN_OBJECTS"/></td><td><dmf:checkbox name="displayHiddenObjectOption"/></td></tr>
<dmf:panel name="autoCompletePanel"><tr><td><dmf:label nlsid="MSG_AUTO_COMPLETE"/></td><td><dmf:checkbox name="Option"/> <dmf:button name="clearAutoComplete" nlsid="MSG_CLEAR_AUTO_COMPLETE" onclick="onReset"/></td></tr></dmf:panel>
<dmf:panel name="enableDragDropPluginPanel"><tr><td><dmf:label nlsid="MSG_DRAG_DROP"/></td><td><dmf:checkbox name="dragDropPluginOption"/></td></tr></dmf:panel>
<dmf:panel name="networkLocationPanel"><tr><td><dmf:label nlsid="MSG_NETWORK_LOCATION"/></td><td><dmf:datadropdownlist name="networkLocationDropDown"/></td></tr></dmf:panel>
<dmf:panel name="oleScanPanel"><tr><td><dmf:label nlsid="MSG_OLE_SCAN"/></td><td><dmf:checkbox name="oleScanEnable"/></td></tr></dmf:panel>
<dmf:panel name="changeCheckoutPathPanel"><tr><td><dmf:label nlsid="MSG_CHECKOUT_LOCATION"/></td><td><dmf:label name="checkoutPathLabel"/> <dmf:link name="checkoutPathLink" nlsid="MSG_CHECKOUTPATHLINK" onclick="onChangeUcfCheckoutLocation"/></td></tr></dmf:panel>
<tr><td><dmf:label nlsid="MSG_REPOSITORY"/></td><td><dmfx:docbaseselector name="docbaseSelector"/></td></tr>
</table>
<dmf:datagrid name="componentDatagrid" paged="true">
  <dmf:datagridrow><td><dmf:label datafield="arglist"/></td></dmf:datagridrow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
