/*
 * Lets an object name its FreeMarker template and supply the model rendered into it.
 */
package net.dravevan.common.support.html;

import java.util.Map;

public interface HtmlTemplatedObject {

    String getHtmlTemplatePath();

    Map<String, Object> asModelMap();
}
