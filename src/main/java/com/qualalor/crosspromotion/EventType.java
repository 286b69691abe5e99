/*
 * AppInfoCallback posts m after a success and n after any failure.
 */
package com.qualalor.crosspromotion;

/**
 * The promotion events: m the app list arrived, n the request failed.
 */
public enum EventType {
    m, n
}
