package net.dravevan.business.diff2.renderer;

/**
 * Generic interface for all difference renderers.<br>
 * For more general details about what a renderer is and how it's relation to {@link DiffGenerator}
 * see {@link DiffGenerator}.<br>
 * <br>
 * This interface also does not impose any restrictions on the renderer construction or API. Instances
 * of this interface should be instantiated using directly implementor's constructor or via builder pattern.
 *
 */
public interface DiffRenderer<T, R, C extends RendererContext> {

    /**
     * Render the provided original and revised objects in a representation of type T.<br>
     * The object types can be anything, it's up to the implementation to decide how they will be represented
     * and rendered to given target types.<br>
     * For more information about various required parameters see implementor docs.
     *
     * @param original        original object representation
     * @param revised         revised object representation
     * @param rendererContext context object containing various parameters
     * @return object of type T containing rendered objects
     * @throws DiffRendererException in case of any problems during diff rendering
     */
    T render(R original, R revised, C rendererContext) throws DiffRendererException;
}
