<%-- messagearchivesearch60 (com.seldevia.webcomponent.library.messagearchive.MessageArchiveSearch60): the page of search60. --%>
<%@ include file="/webcomponent/library/search/search60.jsp" %>
