<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- transformationapplylifecycle (com.seldevia.webcomponent.library.transformation.TransformationApplyLifecycle). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:promptedtext name="_web_fiterstring"/>
<dmf:datagrid name="lifecyclelist">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:hidden name="objectidchoosen"/>
<dmf:button name="onClickFilter" nlsid="MSG_FILTER" onclick="onClickFilter"/>
</dmf:form>
</body>
</html>
