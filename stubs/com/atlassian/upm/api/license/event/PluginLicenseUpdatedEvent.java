// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

import lombok.Value;

@Value
public class PluginLicenseUpdatedEvent implements PluginLicenseEvent {
    String pluginKey;
    PluginLicense license;
}
