package net.dravevan.business.diff2.renderer;

/**
 * Settings handed to every part of one diff rendering.
 *
 * @see DefaultRendererContext
 */
public interface RendererContext {
}
