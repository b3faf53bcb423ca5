/*
 * Turns a numeric task state code into localized status text. Codes 0 through 6 cover dormant,
 * acquired, finished, paused and three suspended states. For the dormant and suspended-dormant
 * codes the text depends on whether the work-queue name equals the performer name, both set
 * beforehand through setWqName and setPerformerName. Null input gives a non-breaking space,
 * non-numeric input is returned unchanged, and other codes show as typed.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

public class WorkQueueTaskStatusValueFormatter extends ValueFormatter {

    public synchronized String format(String inputValue) {
        String returnValue = "&nbsp;";
        try {
            // A null input is shown as a blank.
            if (inputValue == null) {
                return returnValue;
            }
            // The Float is truncated by intValue, so '4.8' is handled as 4, suspended dormant.
            Float inputValueFloat = new Float(inputValue);
            if (inputValueFloat != null) {
                switch (inputValueFloat.intValue()) {
                case STATE_DORMANT: {
                    // m_strWQName must be set before a dormant code arrives: equals on a null
                    // queue name throws NullPointerException, which is not caught here. Equal
                    // names select the unassigned message, and differing names or a null performer
                    // select the assigned one.
                    if (m_strWQName.equals(m_strPerformerName)) {
                        returnValue = m_nlsResourceClass.getString("MSG_STATE_UNASSIGN_DORMANT", LocaleService
                            .getLocale());
                    } else {
                        returnValue = m_nlsResourceClass.getString("MSG_STATE_ASSIGN_DORMANT", LocaleService
                            .getLocale());
                    }
                    break;
                }
                case STATE_ACQUIRED: {
                    returnValue = m_nlsResourceClass.getString("MSG_STATE_ACQUIRED", LocaleService.getLocale());
                    break;
                }
                case STATE_FINISHED: {
                    returnValue = m_nlsResourceClass.getString("MSG_STATE_FINISHED", LocaleService.getLocale());
                    break;
                }
                case STATE_PAUSED: {
                    returnValue = m_nlsResourceClass.getString("MSG_STATE_PAUSED", LocaleService.getLocale());
                    break;
                }
                case STATUS_SUSPENDED_DORMANT: {
                    // Same queue-name rule as the dormant case: equal names give the unassigned
                    // suspended message.
                    if (m_strWQName.equals(m_strPerformerName)) {
                        returnValue = m_nlsResourceClass.getString("MSG_STATUS_UNASSIGN_SUSPENDED", LocaleService
                            .getLocale());
                    } else {
                        returnValue = m_nlsResourceClass.getString("MSG_STATUS_ASSIGN_SUSPENDED", LocaleService
                            .getLocale());
                    }
                    break;
                }
                case STATUS_SUSPENDED_ACQUIRED: {
                    // Reuses the assigned-suspended message, so code 5 reads the same as code 4
                    // with differing names.
                    returnValue = m_nlsResourceClass.getString("MSG_STATUS_ASSIGN_SUSPENDED", LocaleService
                        .getLocale());
                    break;
                }
                case STATUS_SUSPENDED_PAUSED: {
                    returnValue = m_nlsResourceClass.getString("MSG_STATUS_SUSPENDED_PAUSED", LocaleService.getLocale());
                    break;
                }
                default: {
                    // Unlisted codes such as 7 or -1 return the original text, not the truncated
                    // number, so '7.5' stays '7.5'.
                    returnValue = inputValue;
                    break;
                }
                }
            } else {
                returnValue = inputValue;
            }
        } catch (NumberFormatException nfe) {
            // Only parsing failures are caught; the raw input is returned, for example 'abc' stays
            // 'abc'.
            return inputValue;
        }

        return returnValue;
    }

    public void setWqName(String strWQName) {
        m_strWQName = strWQName;
    }

    public void setPerformerName(String strPerformerName) {
        m_strPerformerName = strPerformerName;
    }

    /**
     * Created once per instance; each lookup passes the locale current at that call.
     */
    private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle(NLS_BUNDLE);

    /**
     * Both names start null and persist across format calls, so they hold whatever the last setter
     * calls left.
     */
    private String m_strPerformerName = null;

    private String m_strWQName = null;

    // task states
    private static final int STATE_DORMANT = 0;

    private static final int STATE_ACQUIRED = 1;

    private static final int STATE_FINISHED = 2;

    private static final int STATE_PAUSED = 3;

    private static final int STATUS_SUSPENDED_DORMANT = 4;

    private static final int STATUS_SUSPENDED_ACQUIRED = 5;

    private static final int STATUS_SUSPENDED_PAUSED = 6;

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.format.WorkQueueTaskStatusValueFormatterNlsProp";
}
