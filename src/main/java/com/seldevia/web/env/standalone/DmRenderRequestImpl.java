/*
 * Render-phase request with no behaviour of its own: it exists to be a RenderRequest. All state
 * and forwarding come from DmPortletRequestImpl, so it starts in VIEW mode with an empty parameter
 * map.
 */
package com.seldevia.web.env.standalone;

import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * RenderRequest used in the standalone environment.
 */
public class DmRenderRequestImpl
extends DmPortletRequestImpl
implements RenderRequest {

    public DmRenderRequestImpl(HttpServletRequest request, PortletSession session, PortletConfig config,
                                PortletPreferences preferences) {
        super(request, session, config, preferences);
    }

}
