package net.dravevan.system.service;

public interface HasConfig<T> {

    void setConfig(T config);

    T getConfig();
}
