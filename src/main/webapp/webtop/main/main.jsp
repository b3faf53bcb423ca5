<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.session.SessionManagerHttpBinding, com.seldevia.web.util.SafeHTMLString, com.seldevia.webtop.app.AppSessionContext" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Main component: the screen reached after the login. The menu bar runs its actions on this
     screen, the search box (portalsearch) jumps from it to the search of the typed word, the
     session's messages show in their frame (messagebar: the messages component); the view
     (component classic: browser tree and content list; streamline: the streamline view) comes
     from the session's application context, else from the configured entry page. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body class="mainpage">
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String strUser = SessionManagerHttpBinding.getUsername();
   String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
   String strView = AppSessionContext.getView();
   if (strView == null)
   {
      strView = AppSessionContext.getDefaultView();
      AppSessionContext.setView(strView);
   }
%>
<p class="welcome"><%= SafeHTMLString.escapeText(form.getString("MSG_WELCOME", new Object[] {strUser, strDocbase})) %></p>
<dmfx:componentinclude name="menubar" component="menubar"/>
<dmfx:componentinclude name="searchbox" component="portalsearch"/>
<iframe name="messagebar" src="<%= Form.makeUrl(request, "/component/messages") %>" width="100%" height="120" frameborder="0"></iframe>
<%-- messages added after the frame was drawn (MessageService's HandleNewMessages client event, raised after the
     screen that added them is drawn) are shown by drawing the frame again --%>
<script type="text/javascript">
registerClientEventHandler(null, "HandleNewMessages", function() { findFrame("messagebar").location.replace("<%= Form.makeUrl(request, "/component/messages") %>"); });
</script>
<dmfx:componentinclude name="view" component="<%= strView %>"/>
</dmf:form>
</body>
</html>
