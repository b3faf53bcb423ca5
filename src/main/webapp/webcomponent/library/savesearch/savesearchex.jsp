<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- savesearchex (com.seldevia.webcomponent.library.savesearch.SaveSearchEx). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="folder_save_search"/>
<dmf:checkbox name="include_results"/>
<dmf:checkbox name="make_public"/>
<dmf:text name="object_description"/>
<dmf:text name="object_name"/>
<dmf:requiredfieldvalidator name="object_name_validator" controltovalidate="object_name" nlsid="MSG_NAME_REQUIRED"/>
<dmf:datadropdownlist name="repositories" onselect="updateRepository"><dmf:dataoptionlist><dmf:option datafield="repository" labeldatafield="repository"/></dmf:dataoptionlist></dmf:datadropdownlist>
<dmf:panel name="searchresultpanel"></dmf:panel>
</dmf:form>
</body>
</html>
