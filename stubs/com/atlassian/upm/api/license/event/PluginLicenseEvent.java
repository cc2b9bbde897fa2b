// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.license.event;

public interface PluginLicenseEvent {
    String getPluginKey();
}
