/*
 * Holds rendering options as nullable wrappers, so an option the caller never set stays null
 * instead of defaulting to false or zero. The nested Builder collects values and build copies them
 * into a new instance through protected setters. Lombok generates the getters and toString.
 */
package net.dravevan.business.diff2.renderer;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

/**
 * Default renderer context implementation providing all required properties for all default renderers.
 *
 */
@Getter
@ToString
public class DefaultRendererContext implements RendererContext {

    private Boolean changePrefixed;

    private Boolean inlineColors;

    private Integer contextSize;

    private Boolean changeLinesByBlock;

    private Boolean ignoreEmptyLines;

    /**
     * Protected, so only subclasses and same-package code such as Builder can change options after
     * construction.
     */
    protected void setChangePrefixed(Boolean changePrefixed) {
        this.changePrefixed = changePrefixed;
    }

    protected void setInlineColors(Boolean inlineColors) {
        this.inlineColors = inlineColors;
    }

    protected void setContextSize(Integer contextSize) {
        this.contextSize = contextSize;
    }

    protected void setChangeLinesByBlock(Boolean changeLinesByBlock) {
        this.changeLinesByBlock = changeLinesByBlock;
    }

    protected void setIgnoreEmptyLines(Boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
    }

    /**
     * Stores options in wrapper fields that stay null until their setter is called; each setter
     * returns this for chaining.
     */
    public static class Builder {

        private Boolean changePrefixed;

        private Boolean inlineColors;

        private Integer contextSize;

        private Boolean changeLinesByBlock;

        private Boolean ignoreEmptyLines;

        public Builder changePrefixed(boolean changePrefixed) {
            this.changePrefixed = changePrefixed;
            return this;
        }

        public Builder inlineColors(boolean inlineColors) {
            this.inlineColors = inlineColors;
            return this;
        }

        public Builder contextSize(int contextSize) {
            this.contextSize = contextSize;
            return this;
        }

        public Builder changeLinesByBlock(boolean changeLinesByBlock) {
            this.changeLinesByBlock = changeLinesByBlock;
            return this;
        }

        public Builder ignoreEmptyLines(boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        /**
         * Each call returns a new context, so one builder can produce several. changePrefixed and
         * inlineColors are copied only when set, and the other three unconditionally; because a
         * new instance starts with nulls, both routes leave unset options null.
         */
        public DefaultRendererContext build() {
            DefaultRendererContext context = new DefaultRendererContext();

            if (Objects.nonNull(changePrefixed)) {
                context.setChangePrefixed(changePrefixed);
            }
            if (Objects.nonNull(inlineColors)) {
                context.setInlineColors(inlineColors);
            }

            context.setContextSize(contextSize);
            context.setChangeLinesByBlock(changeLinesByBlock);
            context.setIgnoreEmptyLines(ignoreEmptyLines);

            return context;
        }
    }
}
