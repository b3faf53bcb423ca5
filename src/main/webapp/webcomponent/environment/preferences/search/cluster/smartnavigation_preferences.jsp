<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component smartnavigation_preferences (com.seldevia.webcomponent.environment.preferences.search.cluster.SmartNavigationPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="clusterpanel"></dmf:panel></p>
<p><dmf:label name="errorcluster"/></p>
<p><dmfx:strategyselector name="primarystrategy"/></p>
<p><dmfx:strategyselector name="secondarystrategy"/></p>
<p><dmfx:sortableclustertreelist name="clustertreelist"/></p>
<p><dmf:link name="clustermorelessbutton" nlsid="MSG_CLUSTERMORELESSBUTTON"/></p>
<p><dmf:radio name="enabledradio" group="clusteringoption" onclick="onClickEnabled"/></p>
<p><dmf:panel name="clusterhidepanel"></dmf:panel></p>
<p><dmf:radio name="disabledradio" group="clusteringoption" onclick="onClickDisabled" nlsid="MSG_RADIO_DISABLED"/></p>
<p><dmf:button name="btn_onClickAddTree" nlsid="MSG_CLICK_ADD_TREE" onclick="onClickAddTree"/></p>
<p><dmf:button name="btn_onClickRestore" nlsid="MSG_CLICK_RESTORE" onclick="onClickRestore"/></p>
<p><dmf:button name="btn_onClickEnabled" nlsid="MSG_CLICK_ENABLED" onclick="onClickEnabled"/></p>
<p><dmf:button name="btn_onClickDisabled" nlsid="MSG_CLICK_DISABLED" onclick="onClickDisabled"/></p>
<p><dmf:button name="btn_onClickEdit" nlsid="MSG_CLICK_EDIT" onclick="onClickEdit"/></p>
</dmf:form>
</body>
</html>
