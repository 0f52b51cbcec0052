/*
 * Root Spring configuration for the composite deployment. It explicitly lists every business,
 * service, UI and REST configuration, plus a chosen set of Spring Boot auto-configurations,
 * through @Import. It turns on @Async methods and configuration-property binding. It makes AOP
 * proxies subclass the bean class (proxyTargetClass), so proxied beans can also be injected by
 * their concrete class. It defines three beans: a Jackson customizer, the DravevanProperties
 * holder and the async configurer.
 */
package net.dravevan;

import com.fasterxml.jackson.annotation.JsonInclude;

import net.dravevan.business.aaa.AAAConfiguration;
import net.dravevan.business.core.CoreConfiguration;
import net.dravevan.business.database.cfg.DatabaseConfiguration;
import net.dravevan.business.file.FileConfiguration;
import net.dravevan.business.importer.ImporterConfiguration;
import net.dravevan.business.licensing.LicensingConfiguration;
import net.dravevan.business.metrics.MetricsConfiguration;
import net.dravevan.business.notifications.NotificationConfiguration;
import net.dravevan.business.scheduler.SchedulerConfiguration;
import net.dravevan.business.sync.SyncerConfiguration;
import net.dravevan.business.token.TokenConfiguration;
import net.dravevan.rest.RestConfiguration;
import net.dravevan.service.cfg.ServiceConfiguration;
import net.dravevan.system.SystemConfiguration;
import net.dravevan.system.DravevanConfiguration;
import net.dravevan.ui.VaadinConfiguration;

import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.dao.PersistenceExceptionTranslationAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.EmbeddedServletContainerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.web.ServerPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.web.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.websocket.WebSocketAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.data.web.config.SpringDataWebConfiguration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
@EnableAspectJAutoProxy(proxyTargetClass = true)
@org.springframework.context.annotation.Profile(Profile.COMPOSITE)
@EnableConfigurationProperties
@Import({DravevanConfiguration.class, CoreConfiguration.class, DatabaseConfiguration.class, AAAConfiguration.class,
        FileConfiguration.class, ImporterConfiguration.class, LicensingConfiguration.class,
        SchedulerConfiguration.class, SystemConfiguration.class, NotificationConfiguration.class,
        MetricsConfiguration.class, ServiceConfiguration.class, SyncerConfiguration.class, TokenConfiguration.class,
        VaadinConfiguration.class, RestConfiguration.class, AopAutoConfiguration.class,
        DispatcherServletAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class,
        ErrorMvcAutoConfiguration.class, WebMvcAutoConfiguration.class, SpringDataWebConfiguration.class,
        EmbeddedServletContainerAutoConfiguration.class, WebSocketAutoConfiguration.class,
        JacksonAutoConfiguration.class, PersistenceExceptionTranslationAutoConfiguration.class,
        ServerPropertiesAutoConfiguration.class})
public class DravevanServerApplication {

   // JacksonAutoConfiguration applies this to the ObjectMapper it builds. Null-valued properties
   // are then left out of JSON, so a field set to null produces no key rather than "key":null.
   @Bean
   Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
      return jacksonObjectMapperBuilder ->
              jacksonObjectMapperBuilder.serializationInclusion(JsonInclude.Include.NON_NULL);
   }

   // @ConfigurationProperties on a @Bean method binds 'dravevan.*' properties onto the returned
   // instance. @EnableConfigurationProperties above turns that binding on.
   @Bean
   @ConfigurationProperties("dravevan")
   DravevanProperties dravevanProperties() {
      return new DravevanProperties();
   }

   // Spring's async support takes the executor and uncaught-exception handler for @Async methods
   // from this AsyncConfigurer. CustomAsyncConfigurer decides what they are.
   @Bean
   AsyncConfigurer asyncConfigurer() {
      return new CustomAsyncConfigurer();
   }

}
