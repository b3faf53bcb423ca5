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
<dmf:panel name="clusterpanel">
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="errorcluster"/></p>
<p><dmf:radio name="enabledradio" group="clusteringoption" onclick="onClickEnabled"/>
<dmf:link name="clustermorelessbutton" nlsid="MSG_CLUSTERMORELESSBUTTON" onclick="onClickEdit"/></p>
<dmf:panel name="clusterhidepanel">
<p><dmf:label nlsid="MSG_PRIMARY_STRATEGY"/> <dmfx:strategyselector name="primarystrategy"/>
<dmf:label nlsid="MSG_SECONDARY_STRATEGY"/> <dmfx:strategyselector name="secondarystrategy"/>
<dmf:button name="addstrategybutton" nlsid="MSG_CLICK_ADD_TREE" onclick="onClickAddTree"/></p>
<p><dmfx:sortableclustertreelist name="clustertreelist" size="5" selecteditemsnlsid="MSG_CLUSTER_TREES"/></p>
<p><dmf:button name="resetstrategybutton" nlsid="MSG_CLICK_RESTORE" onclick="onClickRestore"/></p>
</dmf:panel>
<p><dmf:radio name="disabledradio" group="clusteringoption" onclick="onClickDisabled" nlsid="MSG_RADIO_DISABLED"/></p>
</dmf:panel>
</dmf:form>
</body>
</html>
