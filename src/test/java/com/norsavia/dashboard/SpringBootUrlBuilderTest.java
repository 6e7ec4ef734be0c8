/*
 * Checks how SpringBootUrlBuilder turns server.port and server.ssl.enabled into a localhost URL,
 * read either from a properties file or from a Properties object.
 */
package com.norsavia.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SpringBootUrlBuilderTest {
    /**
     * Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static String url(String... keyValues) {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return new SpringBootUrlBuilder().buildUrl(props);
    }

    @Test
    void urlFromPropertiesFile() throws Exception {
        Path file = Files.createTempFile("application", ".properties");
        Files.writeString(file, "server.port=9090\nserver.ssl.enabled=true\n");
        assertEquals("https://localhost:9090", new SpringBootUrlBuilder().buildUrl(file.toString()));
    }

    @Test
    void urlRules() {
        // Expected rules: a missing or blank port gives 8080, the SSL flag ignores case, and the
        // port is left out only when it is the scheme's default, so 443 still shows under http.
        assertEquals("http://localhost:8080", url());
        assertEquals("http://localhost:8080", url("server.port", "  "));
        assertEquals("https://localhost:8080", url("server.ssl.enabled", "TRUE"));
        assertEquals("http://localhost", url("server.port", "80"));
        assertEquals("https://localhost", url("server.port", "443", "server.ssl.enabled", "true"));
        assertEquals("http://localhost:443", url("server.port", "443"));
    }
}
