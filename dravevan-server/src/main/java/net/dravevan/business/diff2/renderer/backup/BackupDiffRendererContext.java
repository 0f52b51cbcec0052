/*
 * Holds the settings for diffing two backups: the inherited rendering options plus a flag for
 * filtering dynamic content and the charset used to decode backup bytes. Instances come from the
 * nested Builder, because the two setters declared here are private. BackupToStringConverter then
 * reads the flag and the charset when it turns each backup into text.
 */
package net.dravevan.business.diff2.renderer.backup;

import java.nio.charset.Charset;
import java.util.Objects;

import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Context used by DiffRendering process dealing with Backup entity.
 */
public final class BackupDiffRendererContext extends DefaultRendererContext implements RendererContext {

    /**
     * Boolean indicating that backup content should be filtered.
     */
    private boolean filterDynamicContent;


    /**
     * {@link Charset} which will be used to decode backup and filtered backup's entry.
     */
    private Charset charset;


    /**
     * False unless the Builder was given a value, since an unset boolean field starts as false;
     * BackupToStringConverter filters only when this is true.
     */
    public boolean isFilterDynamicContent() {
        return filterDynamicContent;
    }

    /**
     * May be null when the Builder never received a charset; BackupToStringConverter then decodes
     * with UTF-8.
     */
    public Charset getCharset() {
        return charset;
    }

    private void setFilterDynamicContent(boolean filterDynamicContent) {
        this.filterDynamicContent = filterDynamicContent;
    }

    private void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Wrapper types let each field stay null until its method is called, so build can tell an
     * unset option from an explicit false or zero.
     */
    public static class Builder {

        private Boolean changePrefixed;
        private Boolean inlineColors;
        private Integer contextSize;
        private Boolean changeLinesByBlock;
        private Boolean ignoreEmptyLines;
        private Boolean filterDynamicContent;
        private Charset charset;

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

        public Builder filterDynamicContent(boolean filterDynamicContent){
            this.filterDynamicContent = filterDynamicContent;
            return this;
        }

        public Builder charset(Charset charset){
            this.charset = charset;
            return this;
        }

        /**
         * Returns a new context on every call, so one Builder can produce several. changePrefixed,
         * inlineColors and filterDynamicContent are applied only when set, which leaves the
         * context defaults in place otherwise. contextSize, changeLinesByBlock, ignoreEmptyLines
         * and charset are passed on whether or not they were set.
         */
        public BackupDiffRendererContext build() {
            BackupDiffRendererContext result = new BackupDiffRendererContext();

            if (Objects.nonNull(changePrefixed)) {
                result.setChangePrefixed(changePrefixed);
            }

            if (Objects.nonNull(inlineColors)) {
                result.setInlineColors(inlineColors);
            }

            result.setContextSize(contextSize);

            result.setChangeLinesByBlock(changeLinesByBlock);

            result.setIgnoreEmptyLines(ignoreEmptyLines);

            if (Objects.nonNull(filterDynamicContent)){
                result.setFilterDynamicContent(filterDynamicContent);
            }

            result.setCharset(charset);

            return result;
        }

    }
}
