<%-- Component usermanagement (com.seldevia.webcomponent.admin.nodemanagement.NodeManagement), page "start": the node management page. --%>
<%@ include file="/webcomponent/admin/nodemanagement/nodemanagement.jsp" %>
