<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component uiframework (com.seldevia.webcomponent.library.imaging.uiframework.UIFrameworkContainer), page "start":
     the TaskSpace screen, one frame per part (logo, top bar, navigation bar, work area, message bar); the
     container's form (with the title) stands in the noframes part, after the frame controls. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label name="title"/></title>
</head>
<dmf:frameset rows="60,30,*,24" frameborder="0" border="0">
  <dmf:frameset cols="200,*" frameborder="0" border="0">
    <dmf:frame name="logo" src="/component/logocomponent" scrolling="no" frameborder="0"/>
    <dmf:frame name="topbar" src="/component/topbarcontrols" scrolling="no" frameborder="0"/>
  </dmf:frameset>
  <dmf:frame name="navigation" src="/component/navigationbarcomponent" scrolling="no" frameborder="0"/>
  <dmf:frame name="workarea" src="/component/taskspacecontentcomponent" frameborder="0"/>
  <dmf:frame name="messagebar" src="/component/messagebar" scrolling="no" frameborder="0"/>
</dmf:frameset>
<noframes><body><dmf:form><dmf:label name="title"/></dmf:form></body></noframes>
</html>
