<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.Hidden, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- sendlocatorcontainer (com.seldevia.webcomponent.library.sendlocator.SendLocatorContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:hidden name="mailContent"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:progressbar name="progressbar"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmfx:containerinclude/>
<dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="prev" nlsid="MSG_PREV" onclick="onPrev"/>
<%
   Form container = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String mail = ((Hidden)container.getControl("mailContent", Hidden.class)).getValue();
   String body = java.net.URLEncoder.encode(mail == null ? "" : mail, "UTF-8").replace("+", "%20");
%>
<%-- the message handed to the user's mail program --%>
<pre class="mailcontent"><%= SafeHTMLString.escapeText(mail) %></pre>
<p><a class="sendmail" href="mailto:?body=<%= body %>"><dmf:label nlsid="MSG_SEND_MAIL"/></a></p>
</dmf:form>
</body>
</html>
