<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- setbindingrule (com.seldevia.webcomponent.library.vdm.setbindingrule.SetBindingRule). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaselockicon name="lockicon"/>
<dmf:label name="modifieddate"/>
<dmfx:docbaseicon name="objectIcon"/>
<dmf:label name="objectformat"/>
<dmf:label name="objectname"/>
<dmf:label name="versionlabel"/>
<dmf:dropdownlist name="versions"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
</dmf:form>
</body>
</html>
