<%-- Component tstaskattachment (com.seldevia.webcomponent.library.imaging.workflow.attachment.TSTaskAttachment), page "start":
     the task attachments' page (TSTaskAttachment extends TaskAttachment). --%><%@ include file="/webcomponent/library/workflow/attachment/taskattachment.jsp" %>
