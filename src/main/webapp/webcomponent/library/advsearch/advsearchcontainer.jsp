<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component advsearchcontainer (com.seldevia.webcomponent.library.advsearch.AdvSearchExContainer), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="severaladvsearchtabbarpanel"><dmf:tabbar name="tabs"/></dmf:panel></p>
<div class="contained"><dmfx:containerinclude/></div>
<p><dmf:panel name="includedadvsearchbtnpanel"><dmf:button name="dosearch" nlsid="MSG_DO_SEARCH" onclick="onDoSearch"/> <dmf:button name="clearsearch" nlsid="MSG_CLEAR_SEARCH" onclick="onClearSearch"/></dmf:panel></p>
<p><dmf:panel name="includedsavedsearchbtnpanel"></dmf:panel></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
<p><dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/></p>
<p><dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/></p>
</dmf:form>
</body>
</html>
