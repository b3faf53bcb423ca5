<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- editnotepage (com.seldevia.webcomponent.library.notepage.EditNotePage). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:richtexteditor name="notepage_body"/>
<dmf:label name="notepage_mod_date_user"/>
<dmf:label name="notepage_size"/>
<dmf:text name="notepage_title"/>
<dmf:label name="notepage_title_label"/>
</dmf:form>
</body>
</html>
