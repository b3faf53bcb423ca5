<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- newwindow (com.seldevia.webcomponent.library.newwindow.NewWindow). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the component's "newWindow" client event opens its url in a window of its own --%>
<script type="text/javascript">
registerClientEventHandler(null, "newWindow", function(url, title, params) { window.open(url, title, params); });
</script>
<p><dmf:button name="return" nlsid="MSG_RETURN" onclick="onReturn"/></p>

</dmf:form>
</body>
</html>
