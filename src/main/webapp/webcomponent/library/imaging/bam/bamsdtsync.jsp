<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component bamsdtsync (com.seldevia.webcomponent.library.imaging.bam.BamSDTSync), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="_SYNC_BAM_SDT_DD_CTRLT"/></p>
<p><dmf:dropdownlist name="_DELETE_BAM_SDT_DD_CTRL"/></p>
<p><dmf:radio name="_SYNC_BAM_SDT_RADIO_CTRL" group="_SYNC_BAM_SDT_RADIO_CTRL_group" nlsid="MSG_SYNC_BAM_SDT_RADIO_CTRL"/></p>
<p><dmf:radio name="_SYNC_ALL_BAM_SDT_RADIO_CTRL" group="_SYNC_ALL_BAM_SDT_RADIO_CTRL_group" nlsid="MSG_SYNC_ALL_BAM_SDT_RADIO_CTRL"/></p>
<p><dmf:radio name="_DELETE_BAM_SDT_RADIO_CTRL" group="_DELETE_BAM_SDT_RADIO_CTRL_group" nlsid="MSG_DELETE_BAM_SDT_RADIO_CTRL"/></p>
</dmf:form>
</body>
</html>
