/*
 * QueryDSL query support for whatever entity class the caller passes to the constructor.
 */
package net.dravevan.business.database;

import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;

public class DeviceSearchRepository extends QueryDslRepositorySupport {

    public DeviceSearchRepository(Class<?> domainClass) {
        super(domainClass);
    }
}
