/*
 * Spring profile names that @Profile annotations use to select bean sets.
 */
package net.dravevan;

public interface Profile {
   String COMPOSITE = "composite";

   String STANDALONE = "standalone";

   String TEST = "test";

   String TEST_ENV = "test-env";
}
