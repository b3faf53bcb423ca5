<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
   Layout of the portal page componenttest (wdk/config/componenttest_portletspage.xml): the page's default
   component, rendered as a portlet by the standalone portlet container. --%>
<html>
<head><title>componenttest</title></head>
<body>
<jsp:include page="/servlet/StandalonePortletDispatcher" flush="true"/>
</body>
</html>
