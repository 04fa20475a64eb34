/*
 * Wraps one version record with a version string, a download URL and a compel flag, all read
 * through getters with no setters.
 */
package com.jalsatro.masterclient.model;

public class VersionResponseInfo {

    private VersionInfo version;

    public VersionInfo getVersion() {
        return version;
    }

    public static class VersionInfo {

        private String version;
        private String url;
        private boolean compel;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public boolean isCompel() {
            return compel;
        }
    }
}
