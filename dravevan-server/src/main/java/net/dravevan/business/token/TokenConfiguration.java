/*
 * Exposes JwtTokenFactory as the TokenFactory bean, so injection points depend only on the
 * interface.
 */
package net.dravevan.business.token;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenConfiguration {

    @Bean
    public TokenFactory tokenFactory() {
        return new JwtTokenFactory();
    }
}
