package net.dravevan;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({DravevanServerApplication.class})
public class Application extends SpringBootServletInitializer {

    /**
     * Entry point when running as a standalone jar.
     * @param args application arguments
     */
    public static void main(String[] args) {

        // Overwrites any spring.profiles.active set earlier. It must run before
        // extendApplicationProfiles, which appends to the value written here.
        configureApplicationProfiles();
        extendApplicationProfiles("jar");

        // custom LoggingSystem, needs to be set before application init
        configureCustomLoggingSystem();

        try {
            // The entropy listener is only registered for jar startup; configure() never adds it
            // for war deployments.
            new SpringApplicationBuilder()
                    .listeners(new AvailableEntropyCheck())
                    .sources(getApplicationSources())
                    .run(args);
        } catch (ClassNotFoundException e) {
            // A missing server class only surfaces here, and it aborts startup as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Servlet initialization used when deploying to an application server.
     *
     * @param builder builder to add the application sources to
     * @return SpringApplicationBuilder with application sources
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {

        configureApplicationProfiles();
        extendApplicationProfiles("war");

        // custom LoggingSystem, needs to be set before application init
        configureCustomLoggingSystem();

        try {
            return builder.sources(getApplicationSources());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Detect whether we have access to core classes and configure active profiles appropriately.
     * There are two profiles - composite and standalone. Composite is used when both server and core
     * classes are present, standalone otherwise.
     *
     * A win or unix profile is also added based on os.name.
     */
    private static void configureApplicationProfiles() {

        // detect whether we are running core classes or do we have to configure for standalone mode
        boolean composite = true;

        final String[] classNames = {"net.dravevan.core.DravevanCoreApplication",
                                     "net.dravevan.DravevanServerApplication"};
        // A single missing class switches to standalone. The remaining names are not checked after
        // the break.
        for (String clazz : classNames) {
            try {
                Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                composite = false;
                break;
            }
        }

        String profiles;

        if(composite) {
            profiles = "composite";

        } else {
            profiles = "standalone";
        }

        // Lowercased so names like "Windows 10" match. Every other OS, macOS included, gets the
        // unix profile.
        String osName = System.getProperty("os.name").toLowerCase();

        if(osName.contains("windows")) {
            profiles += ",win";

        } else {
            profiles += ",unix";
        }

        // The value is one of "composite,win", "composite,unix", "standalone,win" or
        // "standalone,unix". getApplicationSources later tests it for "composite".
        System.setProperty("spring.profiles.active", profiles);
    }

    /**
     * Prepare application sources based on detected profiles.
     *
     * @return application sources as Object[] for SpringApplication
     *
     * @throws ClassNotFoundException from Class.forName() calls
     */
    private static Object[] getApplicationSources() throws ClassNotFoundException {

        final Object[] sources;

        // This is a substring match. "standalone" never contains "composite", so that branch loads
        // only the server class.
        if(System.getProperty("spring.profiles.active").contains("composite")) {
            // with core classes
            sources = new Object[]{Application.class,
                                   Class.forName("net.dravevan.DravevanServerApplication"),
                                   Class.forName("net.dravevan.core.DravevanCoreApplication")};

        } else {
            // without core classes
            sources = new Object[]{Application.class,
                                   Class.forName("net.dravevan.DravevanServerApplication")};
        }

        return sources;
    }

    /**
     * Append the given profile and the dravevan and core profiles to already discovered profiles.
     *
     * @param profile profile to append
     */
    private static void extendApplicationProfiles(String profile) {

        // This extends the value from configureApplicationProfiles. For a jar on Linux with both
        // classes present, the result is "composite,unix,jar,dravevan,core".
        System.setProperty("spring.profiles.active",
                System.getProperty("spring.profiles.active") + "," + profile);

        System.setProperty("spring.profiles.active", System.getProperty("spring.profiles.active") + ",dravevan");

        System.setProperty("spring.profiles.active", System.getProperty("spring.profiles.active") + ",core");
    }

    /**
     * Configure our own LoggingSystem.
     */
    private static void configureCustomLoggingSystem() {
        // Spring Boot reads this property during startup, so callers set it before run() or before
        // returning the builder.
        System.setProperty("org.springframework.boot.logging.LoggingSystem",
                "net.dravevan.logging.ConfigurableLogbackLoggingSystem");
    }
}
