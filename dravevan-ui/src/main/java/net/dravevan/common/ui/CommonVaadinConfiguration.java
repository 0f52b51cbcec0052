/*
 * Spring configuration for the Vaadin UI: one navigator and one access-denied view per UI, theme
 * and transport properties bound from their prefixes, and a bean post-processor. The
 * post-processor copies the long-polling suspend timeout from the transport properties into the
 * Vaadin servlet registration as an init parameter.
 */
package net.dravevan.common.ui;

import com.vaadin.spring.annotation.UIScope;

import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.theme.ThemeProperties;
import net.dravevan.common.ui.view.AccessDeniedView;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class CommonVaadinConfiguration {

    /**
     * UI-scoped, so each browser UI gets its own navigator; primary, so it is chosen when more
     * than one Navigator bean matches by type.
     */
    @Bean
    @UIScope
    @Primary
    public DisplayBindNavigator vaadinNavigator() {
        return new DisplayBindNavigator();
    }

    @Bean
    @ConfigurationProperties(prefix = "net.dravevan.ui.theme")
    ThemeProperties themeProperties() {
        return new ThemeProperties();
    }

    @Bean
    @UIScope
    AccessDeniedView accessDeniedView() {
        return new AccessDeniedView();
    }

    /**
     * Binding fails on any unknown key under this prefix instead of ignoring it.
     */
    @Bean
    @ConfigurationProperties(prefix = "net.dravevan.ui.transport", ignoreUnknownFields = false)
    TransportProperties transportProperties() {
        return new TransportProperties();
    }

    @Bean
    ServletRegistrationBeanPostProcessor postProcessor() {
        // Inside a configuration class, this call returns the container's transport properties
        // bean rather than a new instance.
        return new ServletRegistrationBeanPostProcessor(transportProperties());
    }

    public static class ServletRegistrationBeanPostProcessor implements BeanPostProcessor {
        private final TransportProperties transportProperties;

        ServletRegistrationBeanPostProcessor(TransportProperties transportProperties) {
            this.transportProperties = transportProperties;
        }

        @Override
        public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
            // nothing to do here
            return bean;
        }

        @Override
        public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
            // The match is by bean name only, and the cast relies on the bean with that name being
            // a servlet registration.
            if (beanName.equals("vaadinServletRegistration")) {
                // set the long polling suspend timeout on the Vaadin servlet registration
                ServletRegistrationBean servletRegistrationBean = (ServletRegistrationBean) bean;
                servletRegistrationBean.addInitParameter("pushLongPollingSuspendTimeout", transportProperties.getLongPollingSuspendTimeout());
            }
            return bean;
        }
    }
}
