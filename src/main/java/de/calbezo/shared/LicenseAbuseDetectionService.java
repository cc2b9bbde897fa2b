/*
 * Contract for reporting license abuse, with matching user-facing text and contact link.
 */
package de.calbezo.shared;

public interface LicenseAbuseDetectionService {
    boolean isAbuseDetected();

    String getLicenseAbuseInfoText();

    String getLicenseAbuseContactLink();
}
