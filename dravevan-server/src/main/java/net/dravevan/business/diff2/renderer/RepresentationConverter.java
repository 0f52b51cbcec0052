package net.dravevan.business.diff2.renderer;

/**
 * Converter that converts 'object representation' used by {@link net.dravevan.data.schema.backup.Backup} to something
 * the diff engine can digest.<br>
 * Beware, that what representation is used depends on the renderer implementation.<br>
 * <br>
 * Provide instance to {@link DiffRenderer} on creation to make the magic happen.<br>
 * <br>
 * Instance of this interface is required by {@link DiffRenderer} when rendering difference between
 * two arbitrary representations.
 *
 */
public interface RepresentationConverter<R, C extends RendererContext> {

    /**
     * Convert supplied object value to a string representation.<br>
     *
     * @param value           value to convert
     * @param rendererContext context properties for additional context - size etc
     * @return given value as a string
     */
    String convert(R value, C rendererContext);
}
