<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component deleterelation (com.seldevia.webcomponent.library.delete.DeleteRelation), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="contentTypeValueLbl"/></p>
<p><dmf:label name="contentTypeValueLbl2"/></p>
<p><dmfx:docbaseicon name="iconCtrl"/></p>
<p><dmfx:docbaseicon name="iconCtrl2"/></p>
<p><dmf:label name="objNameLbl"/></p>
<p><dmf:label name="objNameLbl2"/></p>
<p><dmf:label name="objTypeValueLbl"/></p>
<p><dmf:label name="objTypeValueLbl2"/></p>
<p><dmf:label name="relationTypeLbl"/></p>
</dmf:form>
</body>
</html>
