<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Iterator, com.seldevia.web.form.Form, com.seldevia.web.test.TestCaseDriver, com.seldevia.web.test.TestResult, com.seldevia.web.test.component.ShowTestResult, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component showtestresult (com.seldevia.web.test.component.ShowTestResult), page "start": the results of the
     test cases the test case driver ran, in the order they were recorded (verbose: with the cause of a fault). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   ShowTestResult form = (ShowTestResult)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
%>
<table class="testresults">
<tr><th><dmf:label nlsid="MSG_TESTCASE"/></th><th><dmf:label nlsid="MSG_RESULT"/></th><th><dmf:label nlsid="MSG_MESSAGE"/></th></tr>
<%
   for (Iterator it = TestCaseDriver.getInstance().getTestResult().results(); it.hasNext(); )
   {
      TestResult.Result result = (TestResult.Result)it.next();
      Throwable fault = null;
      String strStatus = "MSG_PASSED";
      if (result instanceof TestResult.Failure)
      {
         fault = ((TestResult.Failure)result).getFailure();
         strStatus = "MSG_FAILED";
      }
      else if (result instanceof TestResult.Error)
      {
         fault = ((TestResult.Error)result).getError();
         strStatus = "MSG_ERROR";
      }
      String strMessage = (fault == null) ? "" : String.valueOf(fault.getMessage());
      if (fault != null && fault.getCause() != null && form.isVerbose())
         strMessage += " (" + fault.getCause() + ")";
%>
<tr><td><%= SafeHTMLString.escapeText(result.getTestCase() == null ? "" : result.getTestCase().getName()) %></td>
<td><%= SafeHTMLString.escapeText(form.getString(strStatus)) %></td>
<td><%= SafeHTMLString.escapeText(strMessage) %></td></tr>
<%
   }
%>
</table>
</dmf:form>
</body>
</html>
