/*
 * Tests license tracking from end to end: each test starts the app's components in a StandInHost
 * for app key my.app, named My App, on server SRV-1. It feeds event lines to the host, then checks
 * the stored history through the repository and the verdict and contact link through the service.
 * One helper replays events; another writes a history directly so that the detection limits can be
 * tested without events.
 */
package de.calbezo.shared;

import host.StandInHost;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static de.calbezo.shared.InternalLicenseAbuseDetectionService.getLicenseHash;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseTrackingTest {
    private final StandInHost host = new StandInHost("my.app", "My App", "SRV-1");
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh host and context and
     * no settings carry over between tests.
     */
    private final AnnotationConfigApplicationContext context = host.start();
    private final LicenseAbuseDetectionService service = context.getBean(LicenseAbuseDetectionService.class);
    private final LicenseStateRepository repository = context.getBean(LicenseStateRepository.class);

    @AfterEach
    void stop() {
        context.close();
    }

    private void events(String... lines) throws Exception {
        for (String line : lines) {
            host.handle(line);
        }
    }

    private List<String> history() {
        return repository.load("my.app").map(LicenseState::getLicenses).orElse(List.of());
    }

    private boolean abuseWith(int hashes, int daysAgo) {
        // Takes the first n of four dummy hashes, so only 0 to 4 work; subList throws for larger
        // values.
        List<String> licenses = List.of("1", "2", "3", "4").subList(0, hashes);
        // Writing the state directly moves the start day back, so daysAgo 91 gives a start 91 days
        // before today.
        repository.store("my.app", new LicenseState(licenses, LocalDate.now().minusDays(daysAgo)));
        return service.isAbuseDetected();
    }

    @Test
    void recordsEvaluationLicensesOfEachEvent() throws Exception {
        events("added my.app evaluation A", "updated my.app evaluation B", "check my.app evaluation C");
        assertEquals(List.of(getLicenseHash("A"), getLicenseHash("B"), getLicenseHash("C")), history());
        assertEquals(LocalDate.now(), repository.load("my.app").get().getLocalStartDate());
    }

    @Test
    void detectsAbuseWithManyLicensesAndOldHistory() {
        assertTrue(abuseWith(4, 91));
    }

    @Test
    void abuseNeedsBothLimits() {
        assertFalse(service.isAbuseDetected());
        assertFalse(abuseWith(3, 91));
        // Each call overwrites the stored state, so the checks are independent. 4 hashes with a
        // start 91 days ago count as abuse, but 3 hashes at 91 days or 4 hashes at 90 days do not.
        assertFalse(abuseWith(4, 90));
    }

    @Test
    void contactLinkNamesAppAndServer() throws Exception {
        assertTrue(service.getLicenseAbuseContactLink().contains("App my.app on the instance SRV-1."));
        events("added my.app commercial A");
        // With no license, the link names the app by its key; after an added event, it names the
        // app by the license's plugin name.
        assertTrue(service.getLicenseAbuseContactLink().contains("App My App on the instance SRV-1."));
    }

    @Test
    void otherAppsMissingOrInvalidAndRepeatedLicensesAddNothing() throws Exception {
        // Nothing is recorded for the other app's event, the check without a license, the repeated
        // hash of A or the invalid license B.
        events("added my.app evaluation A", "updated other.app evaluation X", "check my.app",
                "check my.app evaluation A", "added my.app invalid B");
        assertEquals(List.of(getLicenseHash("A")), history());
    }

    @Test
    void vendorEvaluationLicenseReplacesHistory() throws Exception {
        // The last license has a contact email as its fifth word, and after it the history holds
        // only that license's hash.
        events("added my.app evaluation A", "added my.app evaluation B",
                "added my.app evaluation R someone@partner-labs.example");
        assertEquals(List.of(getLicenseHash("R")), history());
    }

    @Test
    void nonEvaluationLicenseClearsHistoryAndStoresNothing() throws Exception {
        // A commercial license removes the whole stored state, and a later check with a commercial
        // license still stores nothing.
        events("added my.app evaluation A", "updated my.app commercial C");
        assertEquals(Optional.empty(), repository.load("my.app"));
        events("check my.app commercial C");
        assertEquals(Optional.empty(), repository.load("my.app"));
    }
}
