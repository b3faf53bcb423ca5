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
<p><dmf:label nlsid="MSG_LOCATION"/> <dmf:label name="folder_save_search"/></p>
<p><dmf:checkbox name="include_results" nlsid="MSG_INCLUDE_RESULTS"/></p>
<p><dmf:checkbox name="make_public" nlsid="MSG_MAKE_PUBLIC"/></p>
<p><dmf:label nlsid="MSG_DESCRIPTION"/> <dmf:text name="object_description"/></p>
<p><dmf:label nlsid="MSG_NAME"/> <dmf:text name="object_name"/>
<dmf:requiredfieldvalidator name="object_name_validator" controltovalidate="object_name" nlsid="MSG_NAME_REQUIRED"/></p>
<p><dmf:label nlsid="MSG_REPOSITORY"/> <dmf:datadropdownlist name="repositories" onselect="updateRepository"><dmf:dataoptionlist><dmf:option datafield="repository" labeldatafield="repository"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<dmf:panel name="searchresultpanel"></dmf:panel>
</dmf:form>
</body>
</html>
