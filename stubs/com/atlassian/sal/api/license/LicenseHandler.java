// Stand-in for the host's API (SAL).
package com.atlassian.sal.api.license;

public interface LicenseHandler {
    String getServerId();
}
