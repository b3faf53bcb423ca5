<%-- processorprofilelist (com.seldevia.webcomponent.library.queuemanagement.list.ProcessorProfileList, a user list): the user list page. --%>
<%@ include file="/webcomponent/admin/user/userlist.jsp" %>
