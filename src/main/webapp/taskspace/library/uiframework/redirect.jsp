<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- The page an action that opens a TaskSpace item jumps to (TaskItemRedirectActionExecution,
     NavigationItemHandler.REDIRECT_PAGE) once the navigation bar and the work area have taken the item: the form
     processor sends the browser back to the page of the action's form, which gets the item's openItem event. --%>
<html><head><dmf:webform/></head><body><dmf:form></dmf:form></body></html>
