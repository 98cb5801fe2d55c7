/*
 * Adapts java.util.Observer so that any notification from an observed Observable calls one
 * abstract hook, ignoring the observable and the payload.
 */
package com.welnevan.lib.download;

import java.util.Observable;
import java.util.Observer;

/**
 * 观察者
 */
public abstract class Watcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        ontifyDownloadDataChange();
    }

    public abstract void ontifyDownloadDataChange();
}
