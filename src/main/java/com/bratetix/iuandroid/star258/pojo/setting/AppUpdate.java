/*
 * Holds the update check reply as four strings and does not extend the shared result type; version
 * checks need parsing, because as text "1.10" sorts before "1.9".
 */
package com.bratetix.iuandroid.star258.pojo.setting;

/**
 * Latest version from iumobile action=app_update; code is "200" on success.
 */
public class AppUpdate {
    private String code;
    private String url;
    private String version;
    private String version_must;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_must() {
        return version_must;
    }
}
