/*
 * Tracks how many distinct evaluation licenses this app has received, and reports abuse from that
 * history. handleAppLicenseCheck is fed by the license listener: it fingerprints each valid
 * license and updates a per-app LicenseState in the repository. isAbuseDetected reads that state
 * back, so it only reflects checks that have already been handled. A non-evaluation license clears
 * the history. The remaining two methods give the text and a prefilled support mail link that go
 * with an abuse finding.
 */
package de.calbezo.shared;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

@Slf4j
@Component
@RequiredArgsConstructor
public class InternalLicenseAbuseDetectionService implements LicenseAbuseDetectionService {
    /**
     * Supplies the app's own key, which keys the stored state, and its current license.
     */
    @ComponentImport private final PluginLicenseManager pluginLicenseManager;

    @ComponentImport private final LicenseHandler licenseHandler;
    private final LicenseStateRepository licenseStateRepository;

    public boolean isAbuseDetected() {
        String appKey = pluginLicenseManager.getPluginKey();
        Optional<LicenseState> licenseState = licenseStateRepository.load(appKey);

        // Abuse means more than three evaluation licenses and a first one older than 90 days
        Boolean licensesOk = licenseState.map(state -> {
            // Math.abs keeps the day count positive whichever side of today the start date lies
            // on. For example, four hashes with a start 100 days ago fail both tests, so
            // licensesOk is false and abuse is reported.
            long diffToStart = Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), state.getLocalStartDate()));
            return state.getLicenses().size() <= 3 || diffToStart <= 90;
        }).orElse(true);
        return !licensesOk;
    }

    public String getLicenseAbuseInfoText() {
        return "This app is running unlicensed according to our customer agreement. If you require longer evaluation times please do not hesitate to reach out to Acme Software Support.";
    }

    public String getLicenseAbuseContactLink() {
        Option<PluginLicense> licenseOption = pluginLicenseManager.getLicense();
        String appName;
        if (licenseOption.isDefined()) {
            appName = licenseOption.get().getPluginName();
        } else {
            // Without an installed license the plugin key is used as the name in the mail body.
            appName = pluginLicenseManager.getPluginKey();
        }
        // %0D%0A is a URL-encoded CRLF, which gives line breaks in the mail body; the server id
        // identifies the instance to support.
        return "mailto:products@acme-software-de.example?subject=Request to extend evaluation period&body=Dear Acme Software Support team,%0D%0A"
                + "%0D%0A"
                + "We formally request the extension of our evaluation license for the App " + appName + " on the instance " + licenseHandler.getServerId() + ". Please provide us with the required information." +
                "%0D%0A" +
                "Best regards.";
    }

    void handleAppLicenseCheck(PluginLicense license) {
        String appKey = pluginLicenseManager.getPluginKey();
        // An invalid license leaves the stored history untouched.
        if (!license.isValid()) {
            return;
        }
        boolean isEval = license.isEvaluation();
        String hash = getLicenseHash(license);
        Optional<LicenseState> licenseStateOption = licenseStateRepository.load(appKey);
        if (licenseStateOption.isPresent()) {
            LicenseState licenseState = licenseStateOption.get();
            if (isEval) {
                // Comparing hashes means repeated checks of the same license change nothing; only
                // a new evaluation license raises the count.
                if (!licenseState.getLicenses().contains(hash)) {
                    if (isResetLicense(license)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(hash);
                        // A vendor-issued evaluation replaces the whole history with its own hash
                        // alone, so the count drops back to one.
                        licenseStateRepository.store(appKey, new LicenseState(list));
                        return;
                    } else {
                        licenseState.getLicenses().add(hash);
                    }
                }
                this.licenseStateRepository.store(appKey, licenseState);
            } else {
                // Any non-evaluation license removes the history, so a later evaluation starts a
                // fresh record.
                this.licenseStateRepository.remove(appKey);
            }
        } else {
            // When nothing is stored yet, only an evaluation license creates state.
            if (isEval) {
                ArrayList<String> list = new ArrayList<>();
                list.add(hash);
                licenseStateRepository.store(appKey, new LicenseState(list));
            }
        }
    }

    static String getLicenseHash(PluginLicense license) {
        return getLicenseHash(license.getRawLicense());
    }

    /**
     * This is the MD5 hex of the bytes in the platform default charset, and it serves only as a
     * fingerprint to tell licenses apart.
     */
    static String getLicenseHash(String plainLicense) {
        return DigestUtils.md5DigestAsHex(plainLicense.getBytes());
    }

    // A license whose first contact belongs to the vendor restarts the recorded history
    private boolean isResetLicense(PluginLicense license) {
        for (Contact contact : license.getContacts()) {
            String email = contact.getEmail();
            return email.endsWith("@acme-software.example") || email.endsWith("@partner-labs.example") || email.endsWith("@acme-software-de.example");
        }
        return false;
    }
}
