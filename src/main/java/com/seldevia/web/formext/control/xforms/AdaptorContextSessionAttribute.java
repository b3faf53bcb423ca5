package com.seldevia.web.formext.control.xforms;

import com.seldevia.xforms.engine.adaptor.AdaptorContext;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This wrapper class allows the xengine adaptor to manage its context lifetime
 * in sync with the webtop session.
 */
public class AdaptorContextSessionAttribute
      implements HttpSessionBindingListener, Serializable {
   /**
    * Class constructor.
    */
   public AdaptorContextSessionAttribute(AdaptorContext context) {
      // This wrapper holds only the reference; the context object is not copied.
      this.context = context;
   }

   /**
    * Currently null method.
    */
   public void valueBound(HttpSessionBindingEvent event) {
   }

   /**
    * Destroys the adaptor context.
    */
   public void valueUnbound(HttpSessionBindingEvent event) {
      // Called when the attribute is removed or the session ends, so the adaptor context lives
      // exactly as long as the session binding.
      context.destroy();
   }

   /**
    * Returns the adaptor context.
    */
   public AdaptorContext getContext() {
      return context;
   }

   private AdaptorContext context = null;
}
