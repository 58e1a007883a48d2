/*
 * Builds an Endpoint from a constructor and a setter that PropertyAccessor finds, and fills its
 * url from a template through a DefaultPlaceholderResolver whose lookupValue reads a fixed map. It
 * then wraps the object in a Bean with a label and a type, registers it in a BeanRegistry, and
 * checks that lookups by name, by type and through b all return the same instance.
 */
package com.torrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torrevio.core.beans.config.Bean;
import com.torrevio.core.beans.config.factory.BeanRegistry;
import com.torrevio.core.beans.config.factory.support.DefaultPlaceholderResolver;
import com.torrevio.util.reflect.beans.PropertyAccessor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeanConfigTest {

    public static class Endpoint {
        String url;

        /**
         * The name argument is ignored; the constructor exists only to be found with its single
         * parameter.
         */
        public Endpoint(String name) {
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    @Test
    public void configuredBeanIsBuiltResolvedAndFoundByNameAndType() throws Exception {
        final Map<String, String> properties = Map.of("host", "example.test");
        DefaultPlaceholderResolver resolver = new DefaultPlaceholderResolver() {
            @Override
            public String lookupValue(String key) {
                // Keys absent from the map, such as port, give null.
                return properties.get(key);
            }
        };

        Endpoint endpoint = PropertyAccessor.findConstructor(Endpoint.class, 1).newInstance("api");
        PropertyAccessor.findSetterMethod(Endpoint.class, "url").invoke(endpoint, resolver.a("http://${host}/api"));
        assertEquals("http://example.test/api", endpoint.url);
        // "port" is not in properties, so lookupValue has no value for it and the expected text is
        // left as written.
        assertEquals("${port}", resolver.a("${port}"));

        Bean bean = new Bean();
        bean.setLabel("endpoint");
        bean.setValue(endpoint);
        // The value type is set explicitly so the registry can also find the bean by
        // Endpoint.class.
        bean.setValueType(Endpoint.class);
        BeanRegistry registry = new BeanRegistry();
        registry.register(bean);

        assertSame(endpoint, registry.getBean("endpoint"));
        assertSame(endpoint, registry.getBean(Endpoint.class));
        Endpoint typed = registry.b("endpoint");
        assertSame(endpoint, typed);
    }
}
