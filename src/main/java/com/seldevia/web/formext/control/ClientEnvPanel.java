package com.seldevia.web.formext.control;

import com.seldevia.web.form.Control;

/**
 * Control class that provides various environment-based functionality for
 * users tags on the client. Environment-based controls are any control tags
 * that can operate differently based on the client device or environment.
 * 
 * 
 */
public class ClientEnvPanel extends Control {
    /**
     * Visibility is set by ClientEnvPanelTag from the client environment.
     */
    public ClientEnvPanel() {
        super();
    }
}
