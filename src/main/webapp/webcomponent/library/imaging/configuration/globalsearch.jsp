<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component globalsearch (com.seldevia.webcomponent.library.imaging.configuration.GlobalSearchConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="savePanel"><dmf:button name="savebtn" nlsid="MSG_SAVE" onclick="onSave"/></dmf:panel></p>
<p><dmf:checkbox name="showsearch" nlsid="MSG_SHOWSEARCH" onclick="onClickShowSearch"/></p>
<p><dmf:text name="masktext"/></p>
<p><dmf:text name="searchbuttontext"/> <dmf:requiredfieldvalidator name="srcnbtn_reqfldvalidator" controltovalidate="searchbuttontext" nlsid="MSG_SEARCH_BUTTON_TEXT_REQUIRED"/> <dmf:utf8stringlengthvalidator name="srcnbtn_strlenvalidator" controltovalidate="searchbuttontext" maxbytelength="32" nlsid="MSG_SEARCH_BUTTON_TEXT_TOO_LONG"/></p>
<p><dmf:label nlsid="MSG_SEARCH_TAB"/>: <dmf:datadropdownlist name="searchtabs" onselect="onSelectSearchTab"><dmf:dataoptionlist><dmf:option datafield="objectId" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:text name="roleName"/></p>
<p><dmf:multiselector name="tabsselector" size="10"/></p>
<p><dmf:label name="messagelabel_gs"/></p>
<p><dmf:label nlsid="MSG_SEARCH_TEMPLATE"/>: <dmf:datadropdownlist name="searchtemplates" onselect="onSelectSearchTemplate"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:label nlsid="MSG_SEARCH_FIELD"/>: <dmf:datadropdownlist name="searchtermlist"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:textarea name="searchterms"/></p>
<p><dmf:hidden name="isAssigntabCurrent"/></p>
<p><dmf:hidden name="isAssigntabUpdated"/></p>
<p><dmf:hidden name="isGlobalsearchCurrent"/></p>
</dmf:form>
</body>
</html>
