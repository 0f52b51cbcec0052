// Stands in for the Viritin add-on's TypedPropertyValueGenerator (org.vaadin.viritin.grid): a PropertyValueGenerator
// computing the value from the bean (the item id) with a function.
package org.vaadin.viritin.grid;

import com.vaadin.data.Item;
import com.vaadin.data.util.PropertyValueGenerator;

import java.io.Serializable;

public class TypedPropertyValueGenerator<B, P> extends PropertyValueGenerator<P> {

    public interface ValueGenerator<B, P> extends Serializable {
        P generate(B bean);
    }

    private final Class<B> beanType;
    private final Class<P> propertyType;
    private final ValueGenerator<B, P> generator;

    public TypedPropertyValueGenerator(Class<B> beanType, Class<P> propertyType, ValueGenerator<B, P> generator) {
        this.beanType = beanType;
        this.propertyType = propertyType;
        this.generator = generator;
    }

    @Override
    public P getValue(Item item, Object itemId, Object propertyId) {
        return generator.generate(beanType.cast(itemId));
    }

    @Override
    public Class<P> getType() {
        return propertyType;
    }
}
