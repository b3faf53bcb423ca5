<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component actionconfig (com.seldevia.webcomponent.library.imaging.configuration.ActionConfig), page "params":
     the arguments the action passes to its target (the parameters of its action definition). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="errmsgpanel"><p><dmf:label name="errmsglbl"/></p></dmf:panel>
<dmi:actionparamtable name="actionParamTable"/>
</dmf:form>
</body>
</html>
