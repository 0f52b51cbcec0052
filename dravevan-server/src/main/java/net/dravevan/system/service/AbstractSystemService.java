package net.dravevan.system.service;

import org.springframework.context.ApplicationContext;

public abstract class AbstractSystemService extends AbstractService implements SystemService {

    public AbstractSystemService(ApplicationContext appContext) {
        super(appContext);
    }
}
