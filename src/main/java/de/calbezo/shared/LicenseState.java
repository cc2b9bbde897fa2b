package de.calbezo.shared;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The evaluation history of one app: the hashes of its evaluation licenses and the day it began.
 */
@Getter
@AllArgsConstructor
public class LicenseState {
    private final List<String> licenses;
    private final LocalDate localStartDate;

    /** Begins a history today. */
    public LicenseState(List<String> licenses) {
        this(licenses, LocalDate.now());
    }
}
