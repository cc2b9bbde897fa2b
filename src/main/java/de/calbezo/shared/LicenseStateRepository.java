/*
 * Keeps one app key's license hashes and start day as two entries in the host's global plugin
 * settings, each named by appending a fixed suffix to the app key. store writes both entries,
 * remove deletes both, and load builds a LicenseState only when both are present.
 */
package de.calbezo.shared;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Keeps each app key's evaluation history in the host's global plugin settings, so that it
 * outlives a restart or a reinstall of the app.
 */
@Component
@RequiredArgsConstructor
public class LicenseStateRepository {
    /**
     * Appending these suffixes keeps each app's entries apart, so my.app keeps its list under
     * my.app.licenseState.licenses.
     */
    private static final String LICENSES = ".licenseState.licenses";
    private static final String START_DATE = ".licenseState.startDate";

    @ComponentImport private final PluginSettingsFactory pluginSettingsFactory;

    @SuppressWarnings("unchecked")
    public Optional<LicenseState> load(String appKey) {
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        List<String> licenses = (List<String>) settings.get(appKey + LICENSES);
        String startDate = (String) settings.get(appKey + START_DATE);
        // A state that is missing either entry counts as no state.
        if (licenses == null || startDate == null) {
            return Optional.empty();
        }
        return Optional.of(new LicenseState(new ArrayList<>(licenses), LocalDate.parse(startDate)));
    }

    public void store(String appKey, LicenseState state) {
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        settings.put(appKey + LICENSES, new ArrayList<>(state.getLicenses()));
        // The day is kept as ISO text from LocalDate.toString, which LocalDate.parse in load reads
        // back.
        settings.put(appKey + START_DATE, state.getLocalStartDate().toString());
    }

    public void remove(String appKey) {
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        settings.remove(appKey + LICENSES);
        settings.remove(appKey + START_DATE);
    }
}
