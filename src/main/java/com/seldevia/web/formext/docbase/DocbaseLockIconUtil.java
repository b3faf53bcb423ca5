/*
 * Chooses the lock indicator icon path for an object from its lock owner and the current user. A
 * null or empty owner means unlocked. Otherwise the object counts as locked by you only when the
 * owner equals the current user, so a null current user always yields the other-owner icon.
 */
package com.seldevia.web.formext.docbase;

public final class DocbaseLockIconUtil
{
    private DocbaseLockIconUtil()
    {
    }

    private static final String ICON_OWNER_NONE = "icons/indicator/i_locked_by_none_16.gif";
    private static final String ICON_OWNER_YOU = "icons/indicator/i_locked_by_you_16.gif";
    private static final String ICON_OWNER_OTHER = "icons/indicator/i_locked_by_another_16.gif";

    public static String getLockIconImage(String lockOwner, String currentUser)
    {
        boolean isLockedFlag = (lockOwner != null) && (lockOwner.length() > 0);
        boolean isLockOwnerFlag = isLockedFlag && lockOwner.equals(currentUser);
        return getLockIconImage(isLockedFlag, isLockOwnerFlag);
    }

    /**
     * Lock state is checked before ownership, so an unlocked object gets the no-owner icon even
     * when isLockOwnerFlag is true.
     */
    public static String getLockIconImage(boolean isLockedFlag, boolean isLockOwnerFlag)
    {
        String icon;
        if(!isLockedFlag)
            icon = ICON_OWNER_NONE;
        else
        if(isLockOwnerFlag)
            icon = ICON_OWNER_YOU;
        else
            icon = ICON_OWNER_OTHER;
        return icon;
    }
}
