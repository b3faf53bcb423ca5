<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- choosetransformationtype (com.seldevia.webcomponent.library.transformation.ChooseTransformationType). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:radio name="NEW_OBJECT_RADIO_TYPE_CONTROL_NAME"/>
<dmf:radio name="RENDITION_RADIO_CONTROL_NAME"/>
<dmf:label name="profilename"/>
<dmf:button name="onSelectRelationType" nlsid="MSG_SELECT_RELATION_TYPE" onclick="onSelectRelationType"/>
</dmf:form>
</body>
</html>
