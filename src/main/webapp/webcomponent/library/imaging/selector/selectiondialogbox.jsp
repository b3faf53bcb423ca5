<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component selectiondialogbox (com.seldevia.webcomponent.library.imaging.selector.SelectionDialogBox), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmi:selectionlinkscontrol name="locatorlink"/></p>
<p><dmf:button name="btn_onClickSelectionLink" nlsid="MSG_CLICK_SELECTION_LINK" onclick="onClickSelectionLink"/></p>
</dmf:form>
</body>
</html>
