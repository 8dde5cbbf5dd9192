/*
 * Contract for a provider that supplies a target string.
 */
package com.calvifen.community.controller.listener;

public interface SmartTargetProvider {
    String getSmartTarget();
}
