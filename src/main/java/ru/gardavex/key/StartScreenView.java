/*
 * Lets the start-screen presenter hand a prepared log file over for sharing.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.io.File;

public interface StartScreenView extends MvpView {

    void share(File file);

}
