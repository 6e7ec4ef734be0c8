package com.norsavia.dashboard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Builds a base URL whose host is always localhost. Only the port and the SSL flag are read from
 * the settings.
 */
public class SpringBootUrlBuilder {

    private static final String DEFAULT_PORT = "8080";
    private static final String HTTP_DEFAULT_PORT = "80";
    private static final String HTTPS_DEFAULT_PORT = "443";
    private static final String SERVER_PORT_KEY = "server.port";
    private static final String SSL_ENABLED_KEY = "server.ssl.enabled";

    /**
     * Constructs the base URL by reading the application.properties file from the specified path.
     *
     * @param propertiesFilePath The file system path to the application.properties file.
     * @return The constructed URL as a String.
     * @throws IOException If the properties file cannot be read.
     */
    public String buildUrl(String propertiesFilePath) throws IOException {
        Properties properties = loadProperties(propertiesFilePath);
        return buildUrl(properties);
    }

    /**
     * Constructs the base URL from the provided Properties object.
     *
     * @param properties The Properties object containing configuration settings.
     * @return The constructed URL as a String.
     */
    public String buildUrl(Properties properties) {
        String port = getPort(properties);
        String protocol = getProtocol(properties);

        // Omit port if it's the default for the protocol
        if (isDefaultPort(port, protocol)) {
            return String.format("%s://localhost", protocol);
        } else {
            return String.format("%s://localhost:%s", protocol, port);
        }
    }

    /**
     * Loads the application.properties file into a Properties object.
     *
     * @param filePath The path to the application.properties file.
     * @return The loaded Properties object.
     * @throws IOException If the file cannot be read.
     */
    private Properties loadProperties(String filePath) throws IOException {
        Properties properties = new Properties();
        // Properties.load on a stream reads ISO-8859-1. The stream is closed even if loading
        // fails, and the IOException propagates to the caller.
        try (InputStream inputStream = new FileInputStream(filePath)) {
            properties.load(inputStream);
        }
        return properties;
    }

    /**
     * Retrieves the server port from the properties. Defaults to 8080 if not specified.
     *
     * @param properties The Properties object.
     * @return The port number as a String.
     */
    private String getPort(Properties properties) {
        String port = properties.getProperty(SERVER_PORT_KEY);
        // The port is kept as trimmed text and never checked to be numeric. A blank value counts
        // as absent.
        if (port == null || port.trim().isEmpty()) {
            return DEFAULT_PORT;
        }
        return port.trim();
    }

    /**
     * Determines whether SSL is enabled based on properties.
     * If 'server.ssl.enabled' is set to 'true', returns 'https', otherwise 'http'.
     *
     * @param properties The Properties object.
     * @return The protocol as a String ('http' or 'https').
     */
    private String getProtocol(Properties properties) {
        String sslEnabled = properties.getProperty(SSL_ENABLED_KEY);
        // The match ignores case, so "TRUE" gives https. Any other value, or none, gives http.
        if ("true".equalsIgnoreCase(sslEnabled)) {
            return "https";
        } else {
            return "http";
        }
    }

    /**
     * Determines if the provided port is the default port for the given protocol.
     *
     * @param port     The port number as a String.
     * @param protocol The protocol as a String ('http' or 'https').
     * @return True if the port is the default for the protocol, false otherwise.
     */
    private boolean isDefaultPort(String port, String protocol) {
        // The comparison is on text, so "080" is not taken as the default port and stays in the
        // URL.
        if ("http".equals(protocol)) {
            return HTTP_DEFAULT_PORT.equals(port);
        } else if ("https".equals(protocol)) {
            return HTTPS_DEFAULT_PORT.equals(port);
        }
        // Not reached for the two values getProtocol returns.
        return false;
    }

    // Example usage
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Usage: java SpringBootUrlBuilder <path-to-application.properties>");
            System.exit(1);
        }

        SpringBootUrlBuilder builder = new SpringBootUrlBuilder();
        try {
            String url = builder.buildUrl(args[0]);
            System.out.println("Constructed URL: " + url);
        } catch (IOException e) {
            System.err.println("Error reading properties file: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
}
