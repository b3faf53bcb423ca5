<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component recurrence (com.seldevia.webcomponent.library.calendars.Recurrence), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="day_1"/></p>
<p><dmf:checkbox name="day_2"/></p>
<p><dmf:checkbox name="day_3"/></p>
<p><dmf:checkbox name="day_4"/></p>
<p><dmf:checkbox name="day_5"/></p>
<p><dmf:checkbox name="day_6"/></p>
<p><dmf:checkbox name="day_7"/></p>
<p><dmf:dateinput name="enddate_input"/></p>
<p><dmf:radio name="enddate_radio"/></p>
<p><dmf:checkbox name="every_other_day"/></p>
<p><dmf:checkbox name="every_other_month"/></p>
<p><dmf:checkbox name="every_other_week"/></p>
<p><dmf:radio name="forever"/></p>
<p><dmf:dropdownlist name="frequency"/></p>
<p><dmf:radio name="month_date"/></p>
<p><dmf:radio name="month_day"/></p>
<p><dmf:radio name="month_last_day"/></p>
<p><dmf:text name="occurrence_input"/></p>
<p><dmf:radio name="occurrence_radio"/></p>
</dmf:form>
</body>
</html>
