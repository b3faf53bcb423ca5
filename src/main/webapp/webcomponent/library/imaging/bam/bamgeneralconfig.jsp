<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component bamgeneralconfig (com.seldevia.webcomponent.library.imaging.bam.BamGeneralConfig), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="_GAP_FILL_PERIOD_MM"/></p>
<p><dmf:dropdownlist name="_GAP_FILL_PERIOD_DD"/></p>
<p><dmf:dropdownlist name="_GAP_FILL_PERIOD_HH"/></p>
<p><dmf:checkbox name="_PROCESS_GAP_FILLER" nlsid="MSG_PROCESS_GAP_FILLER"/></p>
<p><dmf:checkbox name="_ACTIVITY_GAP_FILLER" nlsid="MSG_ACTIVITY_GAP_FILLER"/></p>
<p><dmf:checkbox name="_DATA_GAP_FILLER" nlsid="MSG_DATA_GAP_FILLER"/></p>
<p><dmf:text name="__PIPE_LATENCY"/></p>
<p><dmf:text name="__PIPE_LATENCY_MAX"/></p>
<p><dmf:text name="__BAM_HOST"/></p>
<p><dmf:text name="__BAM_PORT"/></p>
</dmf:form>
</body>
</html>
