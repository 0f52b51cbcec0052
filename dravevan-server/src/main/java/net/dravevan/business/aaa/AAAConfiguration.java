/*
 * Wires the authentication handler and its providers from the injected repositories, properties,
 * password encoder, metrics and event publisher. Under the composite profile the handler gets both
 * the local and the RADIUS provider. Under standalone it gets only the local one, matching the
 * RADIUS provider bean, which exists only under composite. The handler stores providers per
 * authentication type, so adding two of the same type keeps the last.
 */
package net.dravevan.business.aaa;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.metrics.Metrics;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@EnableConfigurationProperties(AAAProperties.class)
@RequiredArgsConstructor
public class AAAConfiguration {

   private final AAAProperties properties;

   private final Metrics metrics;

   private final ApplicationEventPublisher eventPublisher;

   private final RepositoryProvider repositoryProvider;

   private final PasswordEncoder passwordEncoder;

   @Bean
   @Profile(net.dravevan.Profile.COMPOSITE)
   AAAHandler defaultAAAHandlerComposite() {
      AAAHandler aaaHandler = new AAAHandlerImpl(eventPublisher,
              metrics,
              repositoryProvider.lookup(SystemAccountRepository.class));

      // In a @Configuration class these self-calls go through Spring's proxy, so the handler gets
      // the same singleton provider beans the context holds, not fresh copies.
      aaaHandler.addAAAProvider(this.localAAAProvider());
      aaaHandler.addAAAProvider(this.radiusAAAProvider());

      return aaaHandler;
   }

   @Bean
   @Profile(net.dravevan.Profile.STANDALONE)
   AAAHandler defaultAAAHandlerStandalone() {
      AAAHandlerImpl aaaHandler = new AAAHandlerImpl(eventPublisher,
              metrics,
              repositoryProvider.lookup(SystemAccountRepository.class));

      aaaHandler.addAAAProvider(this.localAAAProvider());

      return aaaHandler;
   }

   @Bean
   LocalAAAProvider localAAAProvider() {
      return new LocalAAAProvider(
              repositoryProvider.lookup(AccountingRepository.class),
              passwordEncoder
      );
   }

   @Bean
   @Profile(net.dravevan.Profile.COMPOSITE)
   RadiusAAAProvider radiusAAAProvider() {
      return new RadiusAAAProvider(
              properties,
              eventPublisher,
              repositoryProvider.lookup(GroupRepository.class),
              repositoryProvider.lookup(RadiusConfigRepository.class));
   }
}
