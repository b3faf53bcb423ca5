<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component editbamscheduler (com.seldevia.webcomponent.library.imaging.bam.EditBamScheduler), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="_SIMPLE_UI_RADIO" group="_SIMPLE_UI_RADIO_group" nlsid="MSG_SIMPLE_UI_RADIO"/></p>
<p><dmf:radio name="_SCHEDULE_TYPE_WEEKLY_UI_RADIO" group="_SCHEDULE_TYPE_WEEKLY_UI_RADIO_group" nlsid="MSG_SCHEDULE_TYPE_WEEKLY_UI_RADIO"/></p>
<p><dmf:radio name="_SCHEDULE_TYPE_MONTHLY_UI_RADIO" group="_SCHEDULE_TYPE_MONTHLY_UI_RADIO_group" nlsid="MSG_SCHEDULE_TYPE_MONTHLY_UI_RADIO"/></p>
<p><dmf:dropdownlist name="_WEEKLY_DAY_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_WEEKLY_TIME_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_WEEKLY_AM_PM_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_MONTHLY_DATE_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_MONTHLY_TIME_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_MONTHLY_AM_PM_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_YEARLY_MONTH_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_YEARLY_DATE_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_YEARLY_TIME_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_YEARLY_AM_PM_DROP_DOWN"/></p>
<p><dmf:text name="_CRON_EXPRESSION_TEXTBOX"/></p>
<p><dmf:radio name="_DELETE_SINCE_HOURS_RADIO" group="_DELETE_SINCE_HOURS_RADIO_group" nlsid="MSG_DELETE_SINCE_HOURS_RADIO"/></p>
<p><dmf:radio name="_DELETE_SINCE_DAYS_RADIO" group="_DELETE_SINCE_DAYS_RADIO_group" nlsid="MSG_DELETE_SINCE_DAYS_RADIO"/></p>
<p><dmf:radio name="_DELETE_SINCE_WEEKS_RADIO" group="_DELETE_SINCE_WEEKS_RADIO_group" nlsid="MSG_DELETE_SINCE_WEEKS_RADIO"/></p>
<p><dmf:dropdownlist name="_DELETE_SINCE_HOURS_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_DELETE_SINCE_DAYS_DROP_DOWN"/></p>
<p><dmf:dropdownlist name="_DELETE_SINCE_WEEKS_DROP_DOWN"/></p>
<p><dmf:radio name="_SCHEDULE_TYPE_YEARLY_UI_RADIO" group="_SCHEDULE_TYPE_YEARLY_UI_RADIO_group" nlsid="MSG_SCHEDULE_TYPE_YEARLY_UI_RADIO"/></p>
<p><dmf:radio name="_ADVANCE_UI_RADIO" group="_ADVANCE_UI_RADIO_group" nlsid="MSG_ADVANCE_UI_RADIO"/></p>
</dmf:form>
</body>
</html>
