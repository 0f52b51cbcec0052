/*
 * Renders an HtmlTemplatedObject to an HTML string by loading its template from the FreeMarker
 * configuration and merging it with the object's model map.
 */
package net.dravevan.common.support.html;

import freemarker.template.Configuration;

import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

public class HtmlTemplateProcessor {

    private final Configuration configuration;

    public String toHtml(HtmlTemplatedObject template) {
        try {
            return FreeMarkerTemplateUtils.processTemplateIntoString(
                    configuration.getTemplate(template.getHtmlTemplatePath()),
                    template.asModelMap()
            );
        } catch (Exception e) {
            // Any failure, such as a missing template or a render error, is rethrown unchecked
            // with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    public HtmlTemplateProcessor(Configuration configuration) {
        this.configuration = configuration;
    }
}
