/*
 * Extends the chapter-2 form handler with chapter-4 classification behaviour, acting only when the
 * record is a subtype of rm_dod5015ch4record. A change to the classification-guides control loads
 * each listed guide and takes the classification and declassify-on value of the highest-ranked
 * enabled guide, plus the earliest guide declassify date. It also merges every guide's reasons and
 * exemption categories into the form's list boxes. A change to the original-classified-records
 * control merges reasons and classified-by values the same way. Both paths first confirm the
 * dependent controls are on the form, then drop and report IDs whose objects no longer exist.
 */
package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.records.util.StringUtil;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListBox;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DoD5015Ch4EventChangeHandler extends DoD5015Ch2EventChangeHandler
{

    public DoD5015Ch4EventChangeHandler()
    {
    }

    /**
     * Runs the parent's handling first, then at most one attachment recomputation chosen by
     * m_attachmentControlId and at most one date reset chosen by m_buttonControlId. Each chapter-4
     * action also needs the record to be a subtype of rm_dod5015ch4record, so any other record
     * gets only the parent behaviour.
     */
    protected void execute()
        throws DfException
    {
        super.execute();
        if(CH4_CLASSIFICATION_GUIDES.equals(m_attachmentControlId) && isSubTypeOf("rm_dod5015ch4record"))
            populateClassificationGuidesChange();
        else
        if(CH4_ORIGINAL_CLASSIFIED_RECORDS.equals(m_attachmentControlId) && isSubTypeOf("rm_dod5015ch4record"))
            populateOriginalClassifiedRecordsChange();
        // Stays null when the clicked button is none of the three reset triggers, which skips the
        // reset below.
        String resetDateAttrId = null;
        if(CH4_DECLASSIFY_ON_DATE_RESET_BUTTON.equals(m_buttonControlId))
            resetDateAttrId = CH4_DECLASSIFY_ON_DATE;
        else
        if(CH4_DOWNGRADE_ON_DATE_RESET_BUTTON.equals(m_buttonControlId))
            resetDateAttrId = CH4_DOWNGRADE_ON_DATE;
        else
        if(CH4_REVIEWED_ON_RESET_BUTTON.equals(m_buttonControlId))
            resetDateAttrId = CH4_REVIEWED_ON;
        if(resetDateAttrId != null && isSubTypeOf("rm_dod5015ch4record"))
            resetDate(resetDateAttrId);
    }

    /**
     * Returns without touching the form when a dependent control is missing; in that case the
     * check has already put back the stored guide list. Example: enabled guides A, with a level
     * ranked 10, and B, ranked 20, leave B's level and B's declassify-on value as the candidates.
     * These are applied only if 20 beats the ranking of the form's initial classification.
     */
    protected void populateClassificationGuidesChange()
        throws DfException
    {
        if(!checkClassificationGuidesChangeAfftectedControls())
            return;
        IDfSession session = m_component.getDfSession();
        XFormsControl classificationGuides = getElementControl(CH4_CLASSIFICATION_GUIDES);
        // The control holds a comma-separated list of object IDs; the same list is trimmed of
        // missing IDs at the end of the method.
        List classificationGuidesIds = StringUtil.convertToList(classificationGuides.getValue(), ",");
        List invalidObjectIds = new ArrayList();
        IDfPersistentObject classificationGuide = null;
        String currentClassLevel = "";
        String declassifyOn = "";
        Set reasonsForClassification = new HashSet();
        Set exemptionCategories = new HashSet();
        // Starting rank; a guide's level replaces it only when that level's ranking is greater. If
        // no enabled guide maps to a known level, currentClassLevel stays empty and the comparison
        // at the form's initial level cannot pass against an unknown initial level, which starts
        // from this same value.
        int currentClassLevelRanking = 0xfffffc19;
        // DF_NULLDATE means no date yet: the first non-null guide date replaces it, and later
        // dates replace it only when earlier.
        IDfTime earliestDate = DfTime.DF_NULLDATE;
        for(int i = 0; i < classificationGuidesIds.size(); i++)
        {
            IDfId classificationGuideId = new DfId((String)classificationGuidesIds.get(i));
            try
            {
                classificationGuide = session.getObject(classificationGuideId);
            }
            catch(DfException ex)
            {
                // Only a missing object is collected and skipped; any other DfException is
                // passed on to the caller.
                if(ex.getMessageId().indexOf("[DM_API_E_EXIST]") >= 0)
                {
                    invalidObjectIds.add(classificationGuideId.getId());
                    continue;
                }
                throw ex;
            }
            // Only enabled guides affect level, declassify-on and date. Reasons and exemption
            // categories below are merged from every loaded guide, enabled or not.
            if(classificationGuide.getBoolean(GUIDE_IS_ENABLED))
            {
                String classLevel = classificationGuide.getString(GUIDE_INITIAL_CLASSIFICATION);
                IDfPersistentObject securityLevel = getSecurityLevel(session, classLevel);
                if(securityLevel != null)
                {
                    int ranking = securityLevel.getInt("ranking");
                    // Strictly greater, so on equal rankings the guide that comes first in the
                    // list keeps the level.
                    if(ranking > currentClassLevelRanking)
                    {
                        currentClassLevelRanking = ranking;
                        currentClassLevel = classLevel;
                        // declassifyOn follows the highest-ranked guide, not the guide that
                        // supplied the earliest date.
                        declassifyOn = classificationGuide.getString(GUIDE_DECLASSIFY_ON);
                    }
                }
                String exemptsOnDate = classificationGuide.getString(GUIDE_DECLASSIFY_ON);
                // Only guides whose declassify-on mode is "date" or "date_and_event" contribute a
                // date. Example: dates D2 and then an earlier D1 leave earliestDate at D1.
                if(exemptsOnDate.equals("date") || exemptsOnDate.equals("date_and_event"))
                {
                    IDfTime date = classificationGuide.getTime(GUIDE_DECLASSIFY_ON_DATE);
                    if(date != null)
                        if(earliestDate.isNullDate())
                        {
                            earliestDate = date;
                        } else
                        {
                            int compareResult = date.compareTo(earliestDate);
                            if(compareResult < 0)
                                earliestDate = date;
                        }
                }
            }
            // getAllRepeatingStrings joins the values with ":" and convertToList splits them back;
            // the set removes duplicates across guides.
            List reasonsForClassificationList = StringUtil.convertToList(classificationGuide.getAllRepeatingStrings("reasons_classification", ":"), ":");
            for(int j = 0; j < reasonsForClassificationList.size(); j++)
                reasonsForClassification.add(reasonsForClassificationList.get(j));

            List exemptionCategoriesList = StringUtil.convertToList(classificationGuide.getAllRepeatingStrings(GUIDE_EXEMPTION_CATEGORIES, ":"), ":");
            for(int j = 0; j < exemptionCategoriesList.size(); j++)
                exemptionCategories.add(exemptionCategoriesList.get(j));

        }

        // The form's current initial classification; when its value maps to no security level, its
        // ranking stays at the starting value.
        XFormsControl initialClassificationControl = getElementControl(CH4_INITIAL_CLASSIFICATION);
        IDfPersistentObject initailClassificationLevel = getSecurityLevel(session, initialClassificationControl.getValue());
        int initailClassificationLevelRanking = 0xfffffc19;
        if(initailClassificationLevel != null)
            initailClassificationLevelRanking = initailClassificationLevel.getInt("ranking");
        // The form changes only when the guides' top level outranks the form's initial
        // classification. The initial field is overwritten only when the isNew init argument is
        // "true", and current classification is raised only if it ranks lower still. Declassify-on
        // is always taken from the chosen guide in this branch.
        if(currentClassLevelRanking > initailClassificationLevelRanking)
        {
            String isNew = m_component.getInitArgs().get("isNew");
            if(isNew != null && isNew.equals("true"))
                initialClassificationControl.setValue(currentClassLevel);
            XFormsControl currentClassificationControl = getElementControl(CH4_CURRENT_CLASSIFICATION);
            IDfPersistentObject currentClassificationLevel = getSecurityLevel(session, currentClassificationControl.getValue());
            int currentClassificationLevelRanking = 0xfffffc19;
            if(currentClassificationLevel != null)
                currentClassificationLevelRanking = currentClassificationLevel.getInt("ranking");
            if(currentClassLevelRanking > currentClassificationLevelRanking)
                currentClassificationControl.setValue(currentClassLevel);
            XFormsControl declassifyOnControl = getElementControl(CH4_DECLASSIFY_ON);
            declassifyOnControl.setValue(declassifyOn);
        }
        // Reasons, exemption categories and the declassify date are merged whether or not the
        // classification level changed above.
        updateRepeatingAttribute(CH4_REASONS_FOR_CLASSIFICATION, reasonsForClassification);
        updateRepeatingAttribute(CH4_EXEMPTION_CATEGORY, exemptionCategories);
        updateDeclassifyOnDate(earliestDate);
        // Missing IDs are removed from the control's list and reported together in one warning
        // message.
        if(!invalidObjectIds.isEmpty())
        {
            classificationGuidesIds.removeAll(invalidObjectIds);
            classificationGuides.setValue(StringUtil.convertToString(classificationGuidesIds, ","));
            MessageService.addMessage(m_component, "MSG_WARNING_OBJECT_NON_EXIST", StringUtil.convertListToStringArray(invalidObjectIds));
        }
    }

    /**
     * Unlike the guide path, there is no enabled flag or ranking here. Every loaded record adds
     * its reasons and classified-by values, and duplicates across records collapse in the sets.
     */
    protected void populateOriginalClassifiedRecordsChange()
        throws DfException
    {
        if(!checkOriginalClassifiedRecordsChangeAfftectedControls())
            return;
        IDfSession session = m_component.getDfSession();
        XFormsControl originalClassifiedRecords = getElementControl(CH4_ORIGINAL_CLASSIFIED_RECORDS);
        List originalClassifiedRecordsIds = StringUtil.convertToList(originalClassifiedRecords.getValue(), ",");
        List invalidObjectIds = new ArrayList();
        IDfPersistentObject originalClassifiedRecord = null;
        Set reasonsForClassification = new HashSet();
        Set classifiedBys = new HashSet();
        for(int i = 0; i < originalClassifiedRecordsIds.size(); i++)
        {
            IDfId originalClassifiedRecordId = new DfId((String)originalClassifiedRecordsIds.get(i));
            try
            {
                originalClassifiedRecord = session.getObject(originalClassifiedRecordId);
            }
            catch(DfException ex)
            {
                // As with guides, only a missing object is collected; other load failures are
                // passed on to the caller.
                if(ex.getMessageId().indexOf("[DM_API_E_EXIST]") >= 0)
                {
                    invalidObjectIds.add(originalClassifiedRecordId.getId());
                    continue;
                }
                throw ex;
            }
            // Reads the record's reasons_for_classification attribute, whereas guides supply
            // reasons_classification; both end up in the same form control.
            List reasonsForClassificationList = StringUtil.convertToList(originalClassifiedRecord.getAllRepeatingStrings(CH4_REASONS_FOR_CLASSIFICATION, ":"), ":");
            for(int j = 0; j < reasonsForClassificationList.size(); j++)
                reasonsForClassification.add(reasonsForClassificationList.get(j));

            List classifiedByList = StringUtil.convertToList(originalClassifiedRecord.getAllRepeatingStrings("classified_by", ":"), ":");
            for(int j = 0; j < classifiedByList.size(); j++)
                classifiedBys.add(classifiedByList.get(j));

        }

        updateRepeatingAttribute(CH4_REASONS_FOR_CLASSIFICATION, reasonsForClassification);
        updateRepeatingAttribute("classified_by", classifiedBys);
        if(!invalidObjectIds.isEmpty())
        {
            originalClassifiedRecordsIds.removeAll(invalidObjectIds);
            originalClassifiedRecords.setValue(StringUtil.convertToString(originalClassifiedRecordsIds, ","));
            MessageService.addMessage(m_component, "MSG_WARNING_OBJECT_NON_EXIST", StringUtil.convertListToStringArray(invalidObjectIds));
        }
    }

    /**
     * Builds a comma-separated list of the dependent controls missing from the form. If any is
     * missing, it resets the guide control to the values stored on the repository object, joined
     * with ",", which undoes the user's edit. It then raises a non-fatal error naming the controls
     * and returns false.
     */
    protected boolean checkClassificationGuidesChangeAfftectedControls()
        throws DfException
    {
        boolean isValid = true;
        StringBuffer notFoundControls = new StringBuffer();
        if(m_xFormControl.getIncludedFormsControl(CH4_INITIAL_CLASSIFICATION) == null)
            updateErrorMsg(notFoundControls, CH4_INITIAL_CLASSIFICATION);
        if(m_xFormControl.getIncludedFormsControl(CH4_CURRENT_CLASSIFICATION) == null)
            updateErrorMsg(notFoundControls, CH4_CURRENT_CLASSIFICATION);
        if(m_xFormControl.getIncludedFormsControl(CH4_DECLASSIFY_ON) == null)
            updateErrorMsg(notFoundControls, CH4_DECLASSIFY_ON);
        if(m_xFormControl.getIncludedFormsControl(CH4_REASONS_FOR_CLASSIFICATION) == null)
            updateErrorMsg(notFoundControls, CH4_REASONS_FOR_CLASSIFICATION);
        if(m_xFormControl.getIncludedFormsControl(CH4_EXEMPTION_CATEGORY) == null)
            updateErrorMsg(notFoundControls, CH4_EXEMPTION_CATEGORY);
        if(notFoundControls.length() > 0)
        {
            isValid = false;
            // Restore the stored value since the dependent controls cannot be updated
            IDfId objectId = m_xFormControl.getObjectId();
            IDfSession session = m_component.getDfSession();
            IDfPersistentObject sysObj = session.getObject(objectId);
            String value = sysObj.getAllRepeatingStrings(CH4_CLASSIFICATION_GUIDES, ",");
            XFormsControl classificationGuides = getElementControl(CH4_CLASSIFICATION_GUIDES);
            classificationGuides.setValue(value);
            String args[] = {
                notFoundControls.toString()
            };
            WebComponentErrorService.getService().setNonFatalError(m_component, "MSG_ERROR_CONTROL_IS_HIDDEN", args, null);
        }
        return isValid;
    }

    /**
     * Same pattern as the guide check, but it needs only the reasons and classified-by controls
     * and restores the stored original-classified-records value.
     */
    protected boolean checkOriginalClassifiedRecordsChangeAfftectedControls()
        throws DfException
    {
        boolean isValid = true;
        StringBuffer notFoundControls = new StringBuffer();
        if(m_xFormControl.getIncludedFormsControl(CH4_REASONS_FOR_CLASSIFICATION) == null)
            updateErrorMsg(notFoundControls, CH4_REASONS_FOR_CLASSIFICATION);
        if(m_xFormControl.getIncludedFormsControl("classified_by") == null)
            updateErrorMsg(notFoundControls, "classified_by");
        if(notFoundControls.length() > 0)
        {
            isValid = false;
            // Restore the stored value since the dependent controls cannot be updated
            IDfId objectId = m_xFormControl.getObjectId();
            IDfSession session = m_component.getDfSession();
            IDfPersistentObject sysObj = session.getObject(objectId);
            String value = sysObj.getAllRepeatingStrings(CH4_ORIGINAL_CLASSIFIED_RECORDS, ",");
            XFormsControl originalClassifiedRecords = getElementControl(CH4_ORIGINAL_CLASSIFIED_RECORDS);
            originalClassifiedRecords.setValue(value);
            String args[] = {
                notFoundControls.toString()
            };
            WebComponentErrorService.getService().setNonFatalError(m_component, "MSG_ERROR_CONTROL_IS_HIDDEN", args, null);
        }
        return isValid;
    }

    /**
     * Puts ", " only between entries: adding "a" and then "b" gives "a, b".
     */
    private void updateErrorMsg(StringBuffer notFoundControls, String controlId)
    {
        if(notFoundControls.length() > 0)
            notFoundControls.append(", ").append(controlId);
        else
            notFoundControls.append(controlId);
    }

    /**
     * Keeps whichever is smaller, the computed date string or the form's current value, using a
     * case-insensitive string comparison. The control is written only when the result differs from
     * what it already holds. With an empty form value, the computed string is always written.
     */
    private void updateDeclassifyOnDate(IDfTime time)
    {
        if(time != null)
        {
            String timeStr = convertToXMLDateTime(time);
            XFormsControl declassifyOnDateControl = getElementControl(CH4_DECLASSIFY_ON_DATE);
            String value = declassifyOnDateControl.getValue();
            if(value != null && value.length() > 0 && timeStr.compareToIgnoreCase(value) > 0)
                timeStr = value;
            if(!timeStr.equals(value))
                declassifyOnDateControl.setValue(timeStr);
        }
    }

    /**
     * Merges the values already in the list box, split by its own delimiter, into the given set;
     * this also adds them to the caller's set. The union is written back joined with that
     * delimiter. Order follows HashSet iteration, so the previous display order is not kept. The
     * control must be an XFormsListBox for the casts to succeed.
     */
    private void updateRepeatingAttribute(String repeatingAttrId, Set valuesToBeAdded)
    {
        XFormsControl xFormsControl = m_xFormControl.getIncludedFormsControl(repeatingAttrId);
        String delim = ((XFormsListBox)xFormsControl).getDelimiter();
        valuesToBeAdded.addAll(StringUtil.convertToList(xFormsControl.getValue(), ((XFormsListBox)xFormsControl).getDelimiter()));
        xFormsControl.setValue(StringUtil.convertToString(new ArrayList(valuesToBeAdded), delim));
    }

    /**
     * GUIDE_* constants name attributes read from guide objects, and CH4_* constants name form
     * controls or record attributes. The three *_RESET_BUTTON IDs select a date field in execute.
     */
    protected static final String CH4_OBJECT_TYPE = "rm_dod5015ch4record";
    protected static final String DELIMITER = ":";
    protected static final String SEC_RANKING = "ranking";
    protected static final String GUIDE_IS_ENABLED = "is_enabled";
    protected static final String GUIDE_INITIAL_CLASSIFICATION = "initial_classification";
    protected static final String GUIDE_CURRENT_CLASSIFICATION = "current_classification";
    protected static final String GUIDE_DECLASSIFY_ON = "declassify_on";
    protected static final String GUIDE_DECLASSIFY_ON_DATE = "declassify_on_date";
    protected static final String GUIDE_REASONS_CLASSIFICATION = "reasons_classification";
    protected static final String GUIDE_EXEMPTION_CATEGORIES = "exemption_categories";
    protected static final String CH4_INITIAL_CLASSIFICATION = "initial_classification";
    protected static final String CH4_CURRENT_CLASSIFICATION = "current_classification";
    protected static final String CH4_CLASSIFIED_BY = "classified_by";
    protected static final String CH4_REASONS_FOR_CLASSIFICATION = "reasons_for_classification";
    protected static final String CH4_DERIVED_FROM = "derived_from";
    protected static final String CH4_CLASSIFICATION_GUIDES = "classification_guides";
    protected static final String CH4_ORIGINAL_CLASSIFIED_RECORDS = "original_classified_records";
    protected static final String CH4_DECLASSIFY_ON = "declassify_on";
    protected static final String CH4_EXEMPTION_CATEGORY = "exemption_category";
    protected static final String CH4_DECLASSIFY_ON_DATE = "declassify_on_date";
    protected static final String CH4_DOWNGRADE_ON_DATE = "downgrade_on_date";
    protected static final String CH4_REVIEWED_ON = "reviewed_on";
    protected static final String CH4_DECLASSIFY_ON_DATE_RESET_BUTTON = "reset_declassify_on_date_trigger";
    protected static final String CH4_DOWNGRADE_ON_DATE_RESET_BUTTON = "reset_downgrade_on_date_trigger";
    protected static final String CH4_REVIEWED_ON_RESET_BUTTON = "reset_reviewed_on_trigger";
}
