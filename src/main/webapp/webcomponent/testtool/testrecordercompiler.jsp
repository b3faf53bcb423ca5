<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component testrecordercompiler (com.seldevia.webcomponent.testtool.TestRecorderCompiler), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="label"/></p>
<p><dmf:textarea name="classPath"/></p>
<p><dmf:textarea name="errorMSG"/></p>
<p><dmf:label name="status"/></p>
<p><dmf:text name="servletImpl"/></p>
<p><dmf:label name="servletImplPrompt"/></p>
<p><dmf:button name="compile" onclick="onCompile" nlsid="MSG_COMPILE"/></p>
<p><dmf:text name="javaHomeInput"/></p>
<p><dmf:label name="javaHomePrompt"/></p>
</dmf:form>
</body>
</html>
