/*
 * Shows the attributes of several repository objects at once and builds the job that saves edits
 * made to them. During init, each encoded componentArgs value yields one objectId. The ids are
 * joined with commas and handed to the "objs" control along with a multi-objects service, taken
 * from the container or else loaded by reflection. When hosted in MultiObjectsProperties with
 * showpagesastabs true, each attribute category becomes a page, and choosing a page limits the
 * "attrlist" control to that category. getCommitChangesJob returns a configured save job only when
 * some attribute changed, otherwise null.
 */
package com.seldevia.webcomponent.library.attributes;

import com.seldevia.job.Job;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.CategoryInfo;
import com.seldevia.web.formext.control.docbase.DocbaseMultiObjects;
import com.seldevia.web.formext.control.docbase.IMultiObjectsService;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeList;
import com.seldevia.webcomponent.library.properties.IMultiObjectsComponentJob;
import com.seldevia.webcomponent.library.properties.MultiObjectsProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This component shows the attributes of multiple objects and creates the job
 * that saves the attribute changes.
 */
public class MultiObjectsAttributes extends Component implements
        IMultiObjectsComponentJob {
    // parameter to indicate whether the component pages should be treated as
    // tabs.
    private static final String SHOW_PAGES_AS_TABS = "showpagesastabs";

    /**
     * Fallback service class, loaded by reflection when the container supplies no service;
     * Class.newInstance needs an accessible no-argument constructor.
     */
    private static final String DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME = "com.seldevia.web.formext.control.docbase.MultiObjectsService";

    /**
     * Set true only as the last step of initDocbaseControls; until then tab mode yields no pages
     * and setComponentPage defers to super.
     */
    private boolean m_isDocbaseMultiObjectsInitialized = false;

    public void onInit(ArgumentList args) {
        super.onInit(args);

        // Must finish before tab pages are requested, since it sets the flag those methods check.
        initDocbaseControls(args);
    }

    public List getComponentPages() {
        Control container = getContainer();
        // Category tabs are built only inside MultiObjectsProperties; any other container, or
        // none, gets the default pages.
        if (container != null && container instanceof MultiObjectsProperties) {
            // A missing parameter gives null, which is treated the same as false.
            Boolean pageAsTabsParam = lookupBoolean(SHOW_PAGES_AS_TABS);
            if (pageAsTabsParam != null && pageAsTabsParam.booleanValue()) {
                // page as tabs
                List pages = new ArrayList(7);
                // Before the objects are initialized, tab mode returns an empty list rather than
                // the default pages.
                if (isDocbaseMultiObjectsInitialized()) {
                    MultiObjectsDocbaseAttributeList attrlist = (MultiObjectsDocbaseAttributeList) getControl(
                            "attrlist", MultiObjectsDocbaseAttributeList.class);
                    // update objs and attributes before reading the
                    // categories.
                    attrlist.setObjects("objs");
                    attrlist.setAttrConfigId("attributes");
                    List categoryInfos = attrlist.getCategoriesInfo();
                    for (int i = 0; i < categoryInfos.size(); i++) {
                        CategoryInfo ci = (CategoryInfo) categoryInfos
                                .get(i);
                        // The category name is the page id and its label the tab text, so three
                        // categories yield three pages in the order attrlist reports them.
                        pages.add(new ComponentPageItem(ci.getName(), ci
                                .getLabel()));
                    }
                }
                return pages;

            } else {
                return super.getComponentPages();
            }
        } else {
            return super.getComponentPages();
        }
    }

    public void setComponentPage(String page) {
        Boolean pageAsTabsParam = lookupBoolean(SHOW_PAGES_AS_TABS);
        // Same switch as getComponentPages, but without the container check.
        if (isDocbaseMultiObjectsInitialized() && pageAsTabsParam != null
                && pageAsTabsParam.booleanValue()) {
            MultiObjectsDocbaseAttributeList attrlist = (MultiObjectsDocbaseAttributeList) getControl("attrlist",
                    MultiObjectsDocbaseAttributeList.class);
            // A null or empty page clears the filter by passing null.
            if (page == null || page.length() == 0) {
                attrlist.setVisibleCategories(null);
            } else {
                boolean found = false;
                List categoryInfos = attrlist.getCategoriesInfo();
                for (int i = 0; i < categoryInfos.size(); i++) {
                    CategoryInfo ci = (CategoryInfo) categoryInfos.get(i);
                    // The page must equal a category name exactly, including case.
                    if (ci.getName().equals(page)) {
                        found = true;
                        break;
                    }
                }

                // For example, a page named after an existing category shows only that category;
                // an unknown name is left to super.
                if (found) {
                    List visibleCategories = new ArrayList(1);
                    visibleCategories.add(page);
                    attrlist.setVisibleCategories(visibleCategories);
                } else {
                    // let super handle it.
                    super.setComponentPage(page);
                }
            }
        } else {
            super.setComponentPage(page);
        }
    }

    /**
     * Creates and configures the <code>MultiObjectsSaveAttrChangesJob</code>.
     *
     * @return the <code>MultiObjectSaveAttrChangesJob</code>.
     */
    public Job getCommitChangesJob() {
        // Stays null when nothing changed, so callers receive null instead of an empty job.
        MultiObjectsSaveAttrChangesJob job = null;
        DocbaseMultiObjects docbaseMultiObjects = (DocbaseMultiObjects) getControl("objs");
        ArrayList attrList = new ArrayList();
        ArrayList attrValueList = new ArrayList();

        // Both lists go in empty and are later handed to the job as they stand, so they carry the
        // changed attribute names and values; a false result skips building the job.
        if (docbaseMultiObjects.getAttrsChanges(attrList, attrValueList)) {
            String jobName = getString("MSG_COMMIT_CHANGES_JOB_NAME");
            job = new MultiObjectsSaveAttrChangesJob(jobName);

            // Handlers are looked up for the changed attribute names only.
            Map attrSetValueHandlers = docbaseMultiObjects
                    .getAttrSetValueHandlers(attrList);
            List objectIds = docbaseMultiObjects.getObjectIdsList();

            job.setAttributes(attrList);
            job.setAttributeValues(attrValueList);
            job.setAttributeSetValueHandlers(attrSetValueHandlers);
            job.setObjectIds(objectIds);
        }
        return job;
    }

    protected boolean isDocbaseMultiObjectsInitialized() {
        return m_isDocbaseMultiObjectsInitialized;
    }

    /**
     * Intializes the docbase controls.
     *
     * @param args
     *            the component arguments.
     */
    private void initDocbaseControls(ArgumentList args) {
        // Parses all the objects included in this operation
        // and joins their ids into a comma separated string.
        String[] ids = args.getValues("componentArgs");
        // Initial capacity only; the buffer grows as more ids are appended.
        StringBuffer objectIds = new StringBuffer(128);
        for (int i = 0; i < ids.length; i++) {
            // Each value is an encoded argument list, and only its objectId is used; two values
            // with objectIds a and b give "a,b".
            ArgumentList arg = ArgumentList.decode(ids[i]);
            // A comma is placed before every id except the first, so there is no leading or
            // trailing separator.
            if (i == 0) {
                objectIds.append(arg.get("objectId"));
            } else {
                objectIds.append(",").append(arg.get("objectId"));
            }
        }

        String objectIds2 = objectIds.toString();

        DocbaseMultiObjects self = (DocbaseMultiObjects) getControl("objs",
                DocbaseMultiObjects.class);
        // sets the object ids
        self.setObjectIds(objectIds2);
        // The control gets its service before the initialized flag is raised.
        self.setMultiObjectsService(getMultiObjectsService());

        // Reached only if both setters returned without throwing.
        m_isDocbaseMultiObjectsInitialized = true;
    }

    private IMultiObjectsService getMultiObjectsService() {
        IMultiObjectsService retval = null;

        Control container = getContainer();
        // A service supplied by the container takes precedence over the default class.
        if (container instanceof MultiObjectsProperties) {
            retval = ((MultiObjectsProperties) container)
                    .getMultiObjectsService();
        }

        // Also covers a MultiObjectsProperties container whose getMultiObjectsService returns
        // null.
        if (retval == null) {
            try {
                // fall back to the default implementation
                retval = (IMultiObjectsService) Class
                        .forName(
                                DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME)
                        .newInstance();
            } catch (ClassNotFoundException e) {
                // Each reflection failure is rethrown unchecked with the class name, so onInit
                // aborts before the flag is set.
                throw new WrapperRuntimeException("Cannot found the class "
                        + DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME, e);
            } catch (IllegalAccessException e) {
                throw new WrapperRuntimeException("Cannot access the class "
                        + DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME, e);
            } catch (InstantiationException e) {
                throw new WrapperRuntimeException(
                        "Cannot instantiate the class "
                                + DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME, e);
            }
        }

        return retval;
    }
}
