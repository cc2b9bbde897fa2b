/*
 * Passes licensing events to the abuse detection service. The bean registers itself with the
 * license event registry once its dependencies are injected, and unregisters on shutdown. In
 * between, onEvent drops events for other plugin keys. For added, updated and check events it
 * hands the license to handleAppLicenseCheck, which keeps the stored evaluation history current.
 */
package de.calbezo.shared;

import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.event.PluginLicenseAddedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseEvent;
import com.atlassian.upm.api.license.event.PluginLicenseUpdatedEvent;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class InternalLicenseListener implements InitializingBean, DisposableBean {
    @ComponentImport
    private final PluginLicenseEventRegistry licenseEventRegistry;
    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;
    private final InternalLicenseAbuseDetectionService evalLicenseValidationService;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registration waits until the injected fields are set, which afterPropertiesSet
        // guarantees.
        licenseEventRegistry.register(this);
    }

    @Override
    public void destroy() throws Exception {
        licenseEventRegistry.unregister(this);
    }

    @EventListener
    public void onEvent(PluginLicenseEvent e) {
        String appKey = pluginLicenseManager.getPluginKey();
        // Events for other plugins are ignored, so only this app's license affects its stored
        // history.
        if (!e.getPluginKey().equals(appKey)) {
            return;
        }
        log.debug("License validation event: {}", e);
        if (e instanceof PluginLicenseAddedEvent) {
            PluginLicenseAddedEvent event = (PluginLicenseAddedEvent)e;
            evalLicenseValidationService.handleAppLicenseCheck(event.getLicense());
        } else if (e instanceof PluginLicenseUpdatedEvent) {
            PluginLicenseUpdatedEvent event = (PluginLicenseUpdatedEvent)e;
            evalLicenseValidationService.handleAppLicenseCheck(event.getLicense());
        } else if (e instanceof PluginLicenseCheckEvent) {
            PluginLicenseCheckEvent event = (PluginLicenseCheckEvent)e;
            // A check event with no license present is skipped, so removing the license leaves the
            // recorded history as it was.
            if (event.getLicense().isDefined()){
                evalLicenseValidationService.handleAppLicenseCheck(event.getLicense().get());
            }
        }
    }
}
