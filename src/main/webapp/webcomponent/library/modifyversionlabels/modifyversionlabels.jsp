<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- modifyversionlabels (com.seldevia.webcomponent.library.modifyversionlabels.ModifyVersionLabels). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="addLabel" group="labeloption" nlsid="MSG_ADD_LABEL" value="true"/>
<dmf:radio name="removeLabel" group="labeloption" nlsid="MSG_REMOVE_LABEL"/></p>
<p><dmf:label nlsid="MSG_LABEL"/> <dmf:text name="userLabelValue"/> <dmf:dropdownlist name="labels"/></p>
<p><dmf:label name="labelRequired" nlsid="MSG_LABEL_REQUIRED" visible="false"/>
<dmf:label name="invalidLabelNumeric" nlsid="MSG_INVALID_LABEL_NUMERIC" visible="false"/>
<dmf:label name="invalidLabelCurrent" nlsid="MSG_INVALID_LABEL_CURRENT" visible="false"/>
<dmf:label name="invalidLabelNew" nlsid="MSG_INVALID_LABEL_NEW" visible="false"/></p>
<p><dmf:checkbox name="includeDescendants" nlsid="MSG_INCLUDE_DESCENDANTS"/></p>
</dmf:form>
</body>
</html>
