/*
 * Empty control subclass whose visibility EntitlementPanelTag sets from an entitlement check.
 */
package com.seldevia.web.formext.control;

import com.seldevia.web.form.Control;

public class EntitlementPanel
	extends Control
{}
