<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component pagemodification (com.seldevia.webcomponent.library.imaging.pagemodification.PageModificationComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<dmfx:viewerframework/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:listbox name="pagelist" multiselect="true" size="5"/></p>
<p><dmfx:imageviewercontrol name="imageviewer"/></p>
<p><dmf:button name="btn_onReset" label="Reset" onclick="onReset"/></p>
</dmf:form>
</body>
</html>
