/*
 * Builds the Quartz scheduler as Spring beans and wraps it in the application's Scheduler. The
 * factory bean runs jobs on a low-priority thread pool sized from the bound scheduler properties.
 * It also fills the scheduler context that jobs read through AbstractJob.get with three entries:
 * the application context, a TransactionTemplate over the JPA transaction manager, and the
 * properties themselves.
 */
package net.dravevan.business.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SimpleThreadPoolTaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@EnableConfigurationProperties
public class SchedulerConfiguration {

    private final ApplicationContext appContext;

    private final JpaTransactionManager txManager;

    @Bean
    @ConfigurationProperties("dravevan.server.scheduler")
    SchedulerProperties schedulerProperties() {
        return new SchedulerProperties();
    }

    @Bean
    public Scheduler scheduler(){
        // Bean methods in a @Configuration class are proxied, so this call returns the container's
        // factory bean rather than a new one, and getObject hands back the scheduler that bean
        // built.
        return new Scheduler(quartzSchedulerFactory().getObject());
    }

    @Bean
    TaskExecutor simpleThreadPoolTaskExecutor(){
        SimpleThreadPoolTaskExecutor executor = new SimpleThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("qrtz-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        // When no pool size is configured, the bound value stays 0.
        executor.setThreadCount(this.schedulerProperties().getPoolSize());
        return executor;
    }

    @Bean
    SchedulerFactoryBean quartzSchedulerFactory() {
        SchedulerFactoryBean factoryBean = new SchedulerFactoryBean();
        factoryBean.setQuartzProperties(getQuartzProperties());
        factoryBean.setTaskExecutor(simpleThreadPoolTaskExecutor());
        factoryBean.setSchedulerContextAsMap(getContextMap());
        return factoryBean;
    }

    private Properties getQuartzProperties(){
        Properties p = new Properties();
        p.put("org.quartz.scheduler.instanceName", "myOnwName");
        // Stops Quartz from checking online for a newer release when it starts.
        p.put("org.quartz.scheduler.skipUpdateCheck", true);
        return p;
    }

    private Map<String, ?> getContextMap(){
        // A capacity of 3 with load factor 1 holds the three entries below without a resize.
        Map<String, Object> map = new HashMap<>(3,1f);
        map.put("appContext", appContext);
        // AbstractTransactionalJob looks the template up under this key; renaming it breaks every
        // transactional job.
        map.put("txTemplate", new TransactionTemplate(txManager));
        map.put("schedulerProperties", schedulerProperties());
        return map;
    }

    public SchedulerConfiguration(ApplicationContext appContext, JpaTransactionManager txManager) {
        this.appContext = appContext;
        this.txManager = txManager;
    }
}
