package net.dravevan.system.service;

public interface ServiceStateChangedListener {

    void onInitialized();

    void onStarted();

    void onStopped();
}
