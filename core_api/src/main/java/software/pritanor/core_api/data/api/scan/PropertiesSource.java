/*
 * Where scan connector properties come from; APPLICATION is the only value.
 */
package software.pritanor.core_api.data.api.scan;

public enum PropertiesSource {
    APPLICATION
}
