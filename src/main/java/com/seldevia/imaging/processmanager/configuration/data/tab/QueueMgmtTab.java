/*
 * A tab for the "queuemgmt" type that keeps every base field but reports no config data:
 * getConfigData returns null and setConfigData ignores its arguments.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

public class QueueMgmtTab extends TaskSpaceTab {
    public QueueMgmtTab(String name, String label, boolean enabled,
            boolean visible, String type, String descr, String toolTip,
            String data) {
        super(name, label, enabled, visible, type, descr, toolTip, data);
    }

    @Override
    public String getConfigData() {
        return null;
    }

    public void setConfigData(String name, String label, String type, String data) {
    }

}
