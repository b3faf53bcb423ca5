<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component backdetector (com.seldevia.web.formext.common.BackDetector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onNestToPending" nlsid="MSG_NEST_TO_PENDING" onclick="onNestToPending"/></p>
<p><dmf:button name="btn_onDetectBackButton" nlsid="MSG_DETECT_BACK_BUTTON" onclick="onDetectBackButton"/></p>
</dmf:form>
</body>
</html>
