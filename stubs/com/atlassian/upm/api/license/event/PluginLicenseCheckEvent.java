// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import lombok.Value;

@Value
public class PluginLicenseCheckEvent implements PluginLicenseEvent {
    String pluginKey;
    Option<PluginLicense> license;
}
