/*
 * Holds one snapshot of a job's progress: its state, a completion percentage, the moment it was
 * built, and a message id with up to three arguments. The message id is only resolved into text
 * when getMessage is called, using the stored bundle and locale. Each public constructor takes an
 * NlsResourceBundle and casts it to NlsResourceClass before delegating to a package-private one,
 * and getNlsBundle casts it back. No method other than the package-private percentage setter
 * changes the fields after construction.
 */
package com.seldevia.job;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;

import java.util.Date;
import java.util.Locale;

public class StatusReport
  implements IStatusReport
{
  protected StatusState m_state = null;
  protected int m_completionPercentage = 0;
  protected Date m_timeOfReport = null;
  protected NlsResourceClass m_messagesResourceBundle = null;
  protected Locale m_locale = null;
  protected String m_messageId = null;
  protected String m_arg1 = null;
  protected String m_arg2 = null;
  protected String m_arg3 = null;

  /**
   * Delegates with all three message arguments null, so getMessage passes three nulls as the
   * format arguments.
   */
  StatusReport(NlsResourceClass messagesResourceBundle, Locale locale, StatusState jobStatus, int completionPercentage, String messageId)
  {
    this(messagesResourceBundle, locale, jobStatus, completionPercentage, messageId, null, null, null);
  }

  public StatusReport(NlsResourceBundle messagesResourceBundle, Locale locale, StatusState jobStatus, int completionPercentage, String messageId)
  {
    this((NlsResourceClass)messagesResourceBundle, locale, jobStatus, completionPercentage, messageId);
  }

  StatusReport(NlsResourceClass messagesResourceBundle, Locale locale, StatusState jobStatus, int completionPercentage, String messageId, String arg1, String arg2, String arg3)
  {
    this.m_messagesResourceBundle = messagesResourceBundle;
    this.m_locale = locale;
    this.m_state = jobStatus;
    this.m_completionPercentage = completionPercentage;
    this.m_messageId = messageId;
    this.m_arg1 = arg1;
    this.m_arg2 = arg2;
    this.m_arg3 = arg3;

    // The timestamp marks construction only; later percentage changes through
    // setCompletionPercentage do not update it.
    this.m_timeOfReport = new Date();
    if (Trace.JOB_STATUS_REPORT)
    {
      Trace.println("StatusReport: constructor, m_state:" + this.m_state + ", completion %:" + this.m_completionPercentage + ", m_messageId:" + this.m_messageId + ", m_messageResourceBundle:" + (this.m_messagesResourceBundle != null ? this.m_messagesResourceBundle.getBundleName() : "null"));
    }
  }

  public StatusReport(NlsResourceBundle messagesResourceBundle, Locale locale, StatusState jobStatus, int completionPercentage, String messageId, String arg1, String arg2, String arg3)
  {
    this((NlsResourceClass)messagesResourceBundle, locale, jobStatus, completionPercentage, messageId, arg1, arg2, arg3);
  }

  public StatusState getState()
  {
    return this.m_state;
  }

  public int getCompletionPercentage()
  {
    return this.m_completionPercentage;
  }

  public NlsResourceBundle getNlsBundle()
  {
    return (NlsResourceBundle)this.m_messagesResourceBundle;
  }

  public Locale getLocale()
  {
    return this.m_locale;
  }

  public String getMessage()
  {
    // A bundle lookup needs both a bundle and a non-empty id, and the three arguments are always
    // passed as one array, nulls included.
    if ((this.m_messagesResourceBundle != null) && (this.m_messageId != null) && (this.m_messageId.length() > 0))
    {
      String retString = this.m_messagesResourceBundle.getString(this.m_messageId, new Object[] { this.m_arg1, this.m_arg2, this.m_arg3 }, this.m_locale);
      if (Trace.JOB_STATUS_REPORT)
      {
        Trace.println("StatusReport: getMessage from bundle:" + retString);
      }
      return retString;
    }
    // Without a bundle, or with an empty id, the raw id becomes the message: a null bundle and id
    // "X" give "X", and an empty id gives "".
    if (this.m_messageId != null)
    {
      if (Trace.JOB_STATUS_REPORT)
      {
        Trace.println("StatusReport: just returning the message id:" + this.m_messageId);
      }
      return this.m_messageId;
    }
    // Only a null message id reaches this line.
    return "";
  }

  public Date getTimeOfReport()
  {
    // Returns a copy, so a caller that changes the returned Date cannot move the recorded report
    // time.
    return (Date)this.m_timeOfReport.clone();
  }

  /**
   * Package-private, so only this package can change the percentage; the state and the report time
   * stay as constructed.
   */
  void setCompletionPercentage(int completionPercentage)
  {
    this.m_completionPercentage = completionPercentage;
  }
}
