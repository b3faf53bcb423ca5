/*
 * Builds argument lists for the "prompt" component: a title, a message, an icon and buttons, with
 * the text looked up in an NLS bundle for the current locale. setPromptArgs only returns a yes/no
 * warning list for the caller to use. displayPrompt and displayPromptWithArgs build an ok-only
 * stop prompt and nest it into the caller. Messages with parameters go through
 * getMessageWithParam, which fills in MessageFormat placeholders.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.component.Component;

import java.text.MessageFormat;

public class PromptUtil {

  /**
   * Nothing is shown here; the caller must pass the returned list to a nested "prompt" itself.
   */
  public static ArgumentList setPromptArgs(NlsResourceBundle bundle, String captionId, String msgId, Object[] parameter) {
    ArgumentList args = new ArgumentList();
    args.add("title", bundle.getString(captionId, LocaleService.getLocale()));
    args.add("message", getMessageWithParam(bundle, msgId, parameter));
    args.add("icon", "warning");
    args.add("button", new String[] {
        "yes", "no"
    });

    return args;
  }

  public static void displayPrompt(Component callerComponent, NlsResourceBundle bundle, String captionId, String msgId) {
    ArgumentList args = new ArgumentList();
    args.add("title", bundle.getString(captionId, LocaleService.getLocale()));
    args.add("icon", "stop");
    args.add("message", bundle.getString(msgId, LocaleService.getLocale()));
    args.add("button", new String[] { "ok" });

    // The last argument is null, where UserRequestList passes itself as IReturnListener, so no
    // return callback is registered for this prompt.
    callerComponent.setComponentNested("prompt", args, callerComponent.getContext(), null);

  }

  public static void displayPromptWithArgs(Component callerComponent, NlsResourceBundle bundle, String captionId, String msgId,
      Object[] parameter) {
    ArgumentList args = new ArgumentList();
    args.add("title", bundle.getString(captionId, LocaleService.getLocale()));
    args.add("icon", "stop");
    args.add("message", getMessageWithParam(bundle, msgId, parameter));
    args.add("button", new String[] { "ok" });
    callerComponent.setComponentNested("prompt", args, callerComponent.getContext(), null);

  }

  /**
   * A null bundle or id throws IllegalArgumentException. Formatting happens only when the
   * looked-up text is non-empty and args has at least one element; otherwise the raw text is
   * returned, which may be null or empty. Example: text "Delete {0}?" with args {"A"} gives
   * "Delete A?".
   */
  private static String getMessageWithParam(NlsResourceClass nlsClass, String resId, Object[] args) {
    if ((nlsClass == null) || (resId == null)) {
      throw new IllegalArgumentException("Nls Class and ID must be valid!");
    }
    String format = nlsClass.getString(resId, LocaleService.getLocale());
    if ((format != null) && (format.length() > 0) && (args != null) && (args.length > 0)) {
      return MessageFormat.format(format, args);
    }
    else
      return format;
  }
}
