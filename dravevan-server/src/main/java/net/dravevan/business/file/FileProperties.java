package net.dravevan.business.file;

/**
 * Bound from the "dravevan.server.file" properties.
 */
public class FileProperties {

    /**
     * Path of the external properties file.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
