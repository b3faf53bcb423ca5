/*
 * Servlet filter that, for each HTTP request whose content is multipart, hands the rest of the
 * filter chain a MultipartHttpRequestWrapper instead of the raw request; every other request
 * passes on unchanged.
 */
package com.seldevia.web.env.multipart;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadBase;

public class RequestAdapterFilter implements Filter {
   public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws ServletException, IOException {
      ServletRequest srvReq = req;
      try {
        if (req instanceof HttpServletRequest && FileUploadBase.isMultipartContent((HttpServletRequest)req)) {
          srvReq = new MultipartHttpRequestWrapper((HttpServletRequest)req);
        }
      }
      catch(IOException e) {
       // An IOException raised while building the wrapper stops the request here as a
       // ServletException, so the chain below never runs.
       throw new ServletException(e);
      }
      chain.doFilter(srvReq, resp);
   }

   public void init(FilterConfig filterConfig) throws ServletException {
   }

   public void destroy() {
   }
}
