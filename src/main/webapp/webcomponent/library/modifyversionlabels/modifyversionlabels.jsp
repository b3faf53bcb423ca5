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
<dmf:radio name="addLabel"/>
<dmf:checkbox name="includeDescendants"/>
<dmf:label name="invalidLabelCurrent"/>
<dmf:label name="invalidLabelNew"/>
<dmf:label name="invalidLabelNumeric"/>
<dmf:label name="labelRequired"/>
<dmf:dropdownlist name="labels"/>
<dmf:radio name="removeLabel"/>
<dmf:text name="userLabelValue"/>
</dmf:form>
</body>
</html>
