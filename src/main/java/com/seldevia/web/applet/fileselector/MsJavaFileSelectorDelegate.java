/*
 * Makes each file selector operation assert the system permission through the Microsoft security
 * policy engine and then run the inherited implementation. Every overridden method follows the
 * same two steps, assert first and delegate second, so that the superclass code runs with the
 * system permission in effect.
 */
package com.seldevia.web.applet.fileselector;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.File;

/**
 * MsJavaFileSelectorDelegate asserts the system permission through the
 * Microsoft security policy engine before delegating each call to FileSelectorDelegate.
 *
 */
public class MsJavaFileSelectorDelegate extends FileSelectorDelegate
{
    public void init()
    {
        // The permission is asserted before super.init() so that the inherited work runs under it.
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.init();
    }

    public void openAddFiles()
    {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.openAddFiles();
    }

	public void openAddFolders()
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.openAddFolders();
	}

	public void removeSelected()
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.removeSelected();
	}

	public void selectFilesFolders(File[] selectedFiles)
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.selectFilesFolders(selectedFiles);
	}

	public void clickFileChooserCancelButton()
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.clickFileChooserCancelButton();
	}

	public void clickFileChooserOkButton()
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.clickFileChooserOkButton();
	}

	public void setFileChooserFileName(File[] files)
	{
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.setFileChooserFileName(files);
	}
}
