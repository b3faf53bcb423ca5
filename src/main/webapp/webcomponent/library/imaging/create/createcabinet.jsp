<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component createcabinet (com.seldevia.webcomponent.library.imaging.create.CreateCabinet), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="attribute_object_name"/></p>
<p><dmf:datadropdownlist name="objectTypeList"/></p>
<p><dmf:checkbox name="private" nlsid="MSG_PRIVATE"/></p>
<p><dmf:panel name="optionspanel"></dmf:panel></p>
<p><dmf:label name="duplicate_name"/></p>
<p><dmf:checkbox name="subscribe" nlsid="MSG_SUBSCRIBE"/></p>
<p><dmfx:richtexteditor name="folder_description"/></p>
<p><dmf:link name="lnk_onClickShowHideOptions" nlsid="MSG_CLICK_SHOW_HIDE_OPTIONS" onclick="onClickShowHideOptions"/></p>
</dmf:form>
</body>
</html>
