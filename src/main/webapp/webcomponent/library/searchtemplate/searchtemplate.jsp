<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- searchtemplate (com.seldevia.webcomponent.library.searchtemplate.SearchTemplate). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="object_description_control"/>
<dmf:label name="object_selected_sources_control"/>
<dmfx:searchtemplatefreelist name="template_form_control"/>
<dmf:link name="template_link_image_control" nlsid="MSG_TEMPLATE_LINK_IMAGE_CONTROL" cssclass="disclosureTriangleOpen" onclick="onShowOrHideMore"/>
<dmf:link name="template_link_control" cssclass="disclosureLink" onclick="onShowOrHideMore"/>
<dmf:panel name="template_panel_control"><dmfx:searchtemplatehiddenfixedlist name="template_hidden_cstrts_control"/></dmf:panel>
</dmf:form>
</body>
</html>
