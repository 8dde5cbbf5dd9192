/*
 * Two-valued tag, LOCAL or WEB, for where data comes from.
 */
package com.calvifen.community.helper.connection;

public enum DataSource {
    LOCAL,
    WEB,
}
