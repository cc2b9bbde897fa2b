// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {
    String getPluginKey();

    Option<PluginLicense> getLicense();
}
