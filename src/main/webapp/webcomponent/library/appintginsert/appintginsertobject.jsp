<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component appintginsertobject (com.seldevia.webcomponent.library.appintginsert.AppIntgInsertObject), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="location"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmf:label name="objectname"/></p>
<p><dmf:button name="clickview" nlsid="MSG_CLICK_VIEW" onclick="onClickView"/> <dmf:button name="clickedit" nlsid="MSG_CLICK_EDIT" onclick="onClickEdit"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
