<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- newroom (com.seldevia.webcomponent.library.rooms.NewRoom). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="attribute_object_name"/>
<dmf:label name="duplicate_name"/>
<dmfx:richtexteditor name="folder_description"/>
<dmf:datadropdownlist name="objectTypeList"/>
<dmf:panel name="objectTypePanel"></dmf:panel>
<dmf:panel name="optionspanel"></dmf:panel>
<dmf:checkbox name="showtopic"/>
<dmf:checkbox name="subscribe"/>
<dmf:link name="onClickShowHideOptions" nlsid="MSG_SHOW_HIDE_OPTIONS" onclick="onClickShowHideOptions"/>
</dmf:form>
</body>
</html>
