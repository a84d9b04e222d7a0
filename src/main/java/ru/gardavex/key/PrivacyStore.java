package ru.gardavex.key;

/**
 * Remembers whether the privacy policy has been shown, so the entry screen opens it only once.
 */
public interface PrivacyStore {
    boolean isPrivacyPolicyShown();

    boolean setPrivacyPolicyShown(boolean shown);
}
