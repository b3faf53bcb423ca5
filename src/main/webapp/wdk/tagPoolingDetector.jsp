<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %><%--
  Included by WebContainerRequirementsTag. The detector tag fails (TagPoolingEnabledException) when
  the container hands it out again without release(), i.e. when it pools tag handlers: with pooling
  the second tag below gets the instance the first one used. Without pooling the page writes nothing.
--%><dmf:tagpoolingdetector/><dmf:tagpoolingdetector/>
