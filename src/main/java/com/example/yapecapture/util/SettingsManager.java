/*
 * Typed getters and setters over one private SharedPreferences file, with one key constant per
 * stored value. Setters use apply(), so a new value is readable at once while the disk write
 * happens in the background. Three derived checks compare stored epoch-millisecond timestamps with
 * the current clock: lockout, pending activation and overall activation. Unset timestamps default
 * to 0, which reads as already past, so a fresh install is neither locked out, pending nor
 * activated.
 */
package com.example.yapecapture.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SettingsManager {
    public static final String KEY_ACTIVATION_EXPIRY = "activation_expiry";
    public static final String KEY_AUTO_LABEL_ENABLED = "auto_label_enabled";
    public static final String KEY_CUSTOM_LABELS = "custom_labels";
    public static final String KEY_DEFAULT_AUTO_LABEL = "default_auto_label";
    public static final String KEY_FAILED_ATTEMPTS = "failed_attempts";
    public static final String KEY_IS_FULLY_ACTIVATED = "is_fully_activated";
    public static final String KEY_LOCKOUT_UNTIL = "lockout_until";
    public static final String KEY_ONLY_FIRST_NAME = "only_first_name";
    public static final String KEY_PENDING_ACTIVATION_DEADLINE = "pending_activation_deadline";
    public static final String KEY_TARGET_VOLUME = "target_volume";
    public static final String KEY_USE_VOLUME_BOOST = "use_volume_boost";
    public static final Companion Companion = new Companion();

    /**
     * One preferences instance per SettingsManager, opened in MODE_PRIVATE; every accessor reads
     * or writes it directly with no caching.
     */
    private final SharedPreferences prefs;

    public SettingsManager(Context context) {
        this.prefs = context.getSharedPreferences("appla_settings", Context.MODE_PRIVATE);
    }

    public final boolean isLockedOut() {
        // Stays true until the clock passes the stored time; a stored value of 0 never locks.
        return getLockoutUntil() > System.currentTimeMillis();
    }

    public final boolean isPendingActivation() {
        // Full activation overrides any pending deadline: once isFullyActivated is true, this
        // returns false.
        return !isFullyActivated() && getPendingActivationDeadline() > System.currentTimeMillis();
    }

    public final boolean isActivated() {
        // Both conditions are needed. Example: with the expiry one hour ahead, not fully activated
        // and a pending deadline one second past, this is false. Setting the expiry to 0 disables
        // activation even when fully activated.
        return getActivationExpiry() > System.currentTimeMillis() && (isFullyActivated() || isPendingActivation());
    }

    public final long getActivationExpiry() {
        return this.prefs.getLong(KEY_ACTIVATION_EXPIRY, 0L);
    }

    /**
     * Stored as epoch milliseconds, since isActivated compares it with System.currentTimeMillis.
     */
    public final void setActivationExpiry(long v) {
        this.prefs.edit().putLong(KEY_ACTIVATION_EXPIRY, v).apply();
    }

    public final boolean isFullyActivated() {
        return this.prefs.getBoolean(KEY_IS_FULLY_ACTIVATED, false);
    }

    public final void setFullyActivated(boolean v) {
        this.prefs.edit().putBoolean(KEY_IS_FULLY_ACTIVATED, v).apply();
    }

    public final long getPendingActivationDeadline() {
        return this.prefs.getLong(KEY_PENDING_ACTIVATION_DEADLINE, 0L);
    }

    public final void setPendingActivationDeadline(long v) {
        this.prefs.edit().putLong(KEY_PENDING_ACTIVATION_DEADLINE, v).apply();
    }

    public final int getFailedAttempts() {
        return this.prefs.getInt(KEY_FAILED_ATTEMPTS, 0);
    }

    public final void setFailedAttempts(int v) {
        this.prefs.edit().putInt(KEY_FAILED_ATTEMPTS, v).apply();
    }

    public final long getLockoutUntil() {
        return this.prefs.getLong(KEY_LOCKOUT_UNTIL, 0L);
    }

    public final void setLockoutUntil(long v) {
        this.prefs.edit().putLong(KEY_LOCKOUT_UNTIL, v).apply();
    }

    public final boolean getUseVolumeBoost() {
        return this.prefs.getBoolean(KEY_USE_VOLUME_BOOST, false);
    }

    public final void setUseVolumeBoost(boolean v) {
        this.prefs.edit().putBoolean(KEY_USE_VOLUME_BOOST, v).apply();
    }

    public final int getTargetVolume() {
        // Defaults to 100 when unset.
        return this.prefs.getInt(KEY_TARGET_VOLUME, 100);
    }

    public final void setTargetVolume(int v) {
        this.prefs.edit().putInt(KEY_TARGET_VOLUME, v).apply();
    }

    public final Set<String> getCustomLabels() {
        // The returned set belongs to SharedPreferences and must not be modified; copy it before
        // editing, then save the copy with setCustomLabels.
        Set<String> stringSet = this.prefs.getStringSet(KEY_CUSTOM_LABELS, SetsKt.emptySet());
        // A null from getStringSet is turned into an empty set, so callers never see null.
        return stringSet == null ? SetsKt.emptySet() : stringSet;
    }

    public final void setCustomLabels(Set<String> labels) {
        this.prefs.edit().putStringSet(KEY_CUSTOM_LABELS, labels).apply();
    }

    public final boolean getAutoLabelEnabled() {
        return this.prefs.getBoolean(KEY_AUTO_LABEL_ENABLED, false);
    }

    public final void setAutoLabelEnabled(boolean v) {
        this.prefs.edit().putBoolean(KEY_AUTO_LABEL_ENABLED, v).apply();
    }

    public final boolean getOnlyFirstName() {
        return this.prefs.getBoolean(KEY_ONLY_FIRST_NAME, false);
    }

    public final void setOnlyFirstName(boolean v) {
        this.prefs.edit().putBoolean(KEY_ONLY_FIRST_NAME, v).apply();
    }

    public final String getDefaultAutoLabel() {
        // Returns null when no default label has been saved.
        return this.prefs.getString(KEY_DEFAULT_AUTO_LABEL, null);
    }

    public final void setDefaultAutoLabel(String label) {
        this.prefs.edit().putString(KEY_DEFAULT_AUTO_LABEL, label).apply();
    }

    /**
     * Holds no members; the key constants are plain static fields on the outer class.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
