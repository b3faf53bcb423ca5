<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- transformationdetails (com.seldevia.webcomponent.library.transformation.TransformationDetails). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:dropdownlist name="formatOutput"/>
<dmf:label name="formatOutputErrorMessageLabel"/>
<dmf:panel name="inboxNotificationpanel"></dmf:panel>
<dmf:datagrid name="parameters_grid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:label name="profileDescriptionData"/>
<dmf:label name="profileNameData"/>
<dmf:link name="onContentObject" nlsid="MSG_CONTENT_OBJECT" onclick="onContentObject"/>
<dmf:button name="onRelatedControlChange" nlsid="MSG_RELATED_CONTROL_CHANGE" onclick="onRelatedControlChange"/>
<dmf:button name="onTextControlChange" nlsid="MSG_TEXT_CONTROL_CHANGE" onclick="onTextControlChange"/>
</dmf:form>
</body>
</html>
