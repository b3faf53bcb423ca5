package com.seldevia.web.contentxfer.common;

/**
 * The replicated interface IContentXferConstants, contains final DM_MVT_xxx static constants for use in
 * DM_MVT_xxx input values for functions in the
 * <code>com.seldevia.web.contentxfer</code> package. The
 * constants are inherited from the 5.2.5 interface.
 */
public interface IContentXferConstants
    extends com.seldevia.web.contentxfer_5_2_5.common.IContentXferConstants
{
}
