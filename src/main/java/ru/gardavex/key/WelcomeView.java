/*
 * Navigation and error callbacks the welcome presenter uses to route to the first screen.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface WelcomeView extends MvpView {
    
    void openDevice();

    void openStartScreen();

    void showBleNotSupportedError();

    void openPrivacyScreen();
}
