package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.DataDropDownList;

public class TaskspaceImportComponent extends ImportContent {
    public TaskspaceImportComponent() {
    }

    @Override
    public void onInit(ArgumentList args) {
        super.onInit(args);
    }

    @Override
    protected void initControls() {
        //we don't want to do anything.
    }

    /**
     * this is overridden to read the type from the metadata template drop down list.
     */
    @Override
    protected String getTypeSelection() {
        // The "metadatatemplate" drop down must be on the top form; its value is used as the type.
        DataDropDownList templateSelect = (DataDropDownList) getTopForm().getControl("metadatatemplate", DataDropDownList.class);
        return templateSelect.getValue();
    }
}
