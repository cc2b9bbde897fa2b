// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.license;

public interface PluginLicenseEventRegistry {
    void register(Object listener);

    void unregister(Object listener);
}
