package com.seldevia.web.form.control.databound;

import java.io.Serializable;

/** This interface defines the generic data binding parameters. */
public interface IDataboundParams
    extends Serializable
{
    /**
     * Sort column infos.
     */
    public static final int SORTDIR_FORWARD = 0;
    /**
     * Values for the sort direction passed to DataProvider.sort.
     */
    public static final int SORTDIR_REVERSE = 1;

    /**
     * Values for the sort mode; case-insensitive text is the default used by DatagridTag.
     */
    public static final int SORTMODE_TEXT = 0;
    public static final int SORTMODE_CASEINSTEXT = 1;
    public static final int SORTMODE_NUMERIC = 2;
}
