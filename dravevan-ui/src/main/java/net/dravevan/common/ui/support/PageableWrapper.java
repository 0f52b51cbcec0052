package net.dravevan.common.ui.support;

import java.io.Serializable;

import org.springframework.data.domain.Pageable;

/**
 * Mutable holder of a {@link Pageable}, so a lambda can move on to the next page.
 */
public class PageableWrapper implements Serializable {

    private Pageable pageable;

    public PageableWrapper(Pageable pageable) {
        this.pageable = pageable;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }
}
