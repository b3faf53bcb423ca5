<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component viewercontainer (com.seldevia.webcomponent.library.imaging.samples.ViewerContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onClickDaeja" nlsid="MSG_CLICK_DAEJA" onclick="onClickDaeja"/></p>
<p><dmf:button name="btn_onClickPDF" nlsid="MSG_CLICK_PDF" onclick="onClickPDF"/></p>
<p><dmf:button name="btn_onClickBrava" nlsid="MSG_CLICK_BRAVA" onclick="onClickBrava"/></p>
</dmf:form>
</body>
</html>
